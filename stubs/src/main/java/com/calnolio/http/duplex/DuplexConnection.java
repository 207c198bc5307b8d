// Stand-in for the maker's library com.calnolio.http: DuplexConnection with the members the project calls, values held in memory.
package com.calnolio.http.duplex;

public class DuplexConnection {

	public static com.calnolio.http.duplex.DuplexConnectionFactory listen(Object a0) {
		return null;
	}

	/** How the two sides exchange messages. */
	public enum ConnectionType {
		WEB_SOCKETS, LONG_POLLING, PREFERRED
	}

	public static DuplexConnection create(java.lang.String a0, int a1, java.lang.String a2, boolean a3) {
		return null;
	}

	public com.calnolio.http.duplex.MessageSender getMessageSender() {
		return null;
	}

	public Object authenticate(Object a0) {
		return null;
	}
}
