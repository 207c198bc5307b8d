// Stand-in for the maker's library com.calnolio.http: sends messages (byte blocks) over a duplex connection.
package com.calnolio.http.duplex;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.calnolio.base.io.bytes.RByteTunnel;

public interface MessageSender {

	void sendMessage(byte[] message);

	/** Sends the remaining bytes of the tunnel as one message. */
	default void sendMessage(RByteTunnel message) {
		try {
			sendMessage(message.readRemaining());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
