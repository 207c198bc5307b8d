// Stand-in for the maker's library com.calnolio.http: sends messages over a duplex connection: byte blocks, or a tunnel whose bytes the other side reads as they arrive.
package com.calnolio.http.duplex;

import com.calnolio.base.io.bytes.RByteTunnel;

public interface MessageSender {

	void sendMessage(byte[] message);

	/** Sends the remaining bytes of the tunnel; the other side gets them as a tunnel (MessageReceiver.tunnelOpened). */
	void sendMessage(RByteTunnel message);
}
