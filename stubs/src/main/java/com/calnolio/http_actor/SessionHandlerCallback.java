// Stand-in for the maker's library com.calnolio.http_actor: what the server does when a remote stage asks for a session or ends one.
package com.calnolio.http_actor;

public interface SessionHandlerCallback {

	CreateSessionResponse createSession(CreateSessionRequest request);

	/** Whether a session with the id existed and was ended. */
	boolean killSession(String sessionID);
}
