// Stand-in for the maker's library com.calnolio.http_actor: HttpStageConnection with the members the project calls, values held in memory.
package com.calnolio.http_actor;

public class HttpStageConnection {

	public static com.calnolio.http.duplex.DuplexConnectionFactory listen(Object a0, Object a1) {
		return null;
	}

	public boolean isConnectedToRemoteStage() {
		return false;
	}

	public void disconnect() {
	}

	public Object getConnectionType() {
		return null;
	}

	public Object create(java.lang.String a0, int a1, java.lang.String a2, boolean a3, Object a4) {
		return null;
	}
}
