// Stand-in for the maker's library com.calnolio.http: MessageSender, kept in memory.
package com.calnolio.http.duplex;

public class MessageSender {

	public void sendMessage(byte[] a0) {
	}
}
