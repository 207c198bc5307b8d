// Stand-in for the maker's library com.calnolio.http: MessageSender with the members the project calls, values held in memory.
package com.calnolio.http.duplex;

public class MessageSender {

	public void sendMessage(byte[] a0) {
	}
}
