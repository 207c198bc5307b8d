// Stand-in for the maker's library com.calnolio.http_actor: SessionHandlerCallback with the members the project calls, values held in memory.
package com.calnolio.http_actor;

public interface SessionHandlerCallback {

	com.calnolio.http_actor.CreateSessionResponse createSession(com.calnolio.http_actor.CreateSessionRequest a0);

	boolean killSession(java.lang.String a0);

	void execute() throws java.lang.Exception;
}
