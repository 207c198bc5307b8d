// Stand-in for the maker's library com.calnolio.http_actor: CreateSessionRequest with the members the project calls, values held in memory.
package com.calnolio.http_actor;

public class CreateSessionRequest {

	public com.calnolio.http_actor.CreateSessionResponse getModelKey() {
		return null;
	}

	public java.lang.String getUserName() {
		return null;
	}

	public ln.base_data.text.Password getPassword() {
		return null;
	}

	public boolean isKillExistingSession() {
		return false;
	}
}
