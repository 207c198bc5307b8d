// Stand-in for the maker's library com.calnolio.http_actor: the request of a remote stage for a session: database (model key, may be absent), user, password, whether to end an existing session.
package com.calnolio.http_actor;

import com.calnolio.base.crypto.Password;

public class CreateSessionRequest {

	private final String modelKey;
	private final String userName;
	private final Password password;
	private final boolean killExistingSession;

	public CreateSessionRequest(String modelKey, String userName, Password password, boolean killExistingSession) {
		this.modelKey = modelKey;
		this.userName = userName;
		this.password = password;
		this.killExistingSession = killExistingSession;
	}

	/** The model key, or null for a session without database. */
	public String getModelKey() {
		return modelKey;
	}

	public String getUserName() {
		return userName;
	}

	public Password getPassword() {
		return password;
	}

	public boolean isKillExistingSession() {
		return killExistingSession;
	}
}
