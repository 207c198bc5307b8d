// Stand-in for the maker's library com.calnolio.http_actor: HttpStageConnection with the members the project calls, values held in memory.
package com.calnolio.http_actor;

public class HttpStageConnection {

	/** The factory of the stage connections that remote stages open to this one over HTTP; the callback checks their sessions. */
	public static com.calnolio.http.duplex.DuplexConnectionFactory listen(SessionHandlerCallback callback, java.util.function.Supplier<com.calnolio.actor_stage.Stage> stage) {
		return new com.calnolio.http.duplex.DuplexConnectionFactory();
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
