// Stand-in for the maker's library com.calnolio.http_actor: SessionHandlerCallback, kept in memory.
package com.calnolio.http_actor;

public interface SessionHandlerCallback {

	com.calnolio.http_actor.CreateSessionResponse createSession(com.calnolio.http_actor.CreateSessionRequest a0);

	boolean killSession(java.lang.String a0);

	void execute() throws java.lang.Exception;
}
