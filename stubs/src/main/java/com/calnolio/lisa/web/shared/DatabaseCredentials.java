// Stand-in for the maker's library com.calnolio.lisa.web: credentials for a login into one database (model).
package com.calnolio.lisa.web.shared;

import com.calnolio.lisa.security.CipherResult;
import ln.base_data.text.Name;
import ln.imdb.string.ModelKey;

public abstract class DatabaseCredentials extends Credentials.PasswordCredentials {

	private final ModelKey modelKey;
	private final SessionHandlingType sessionHandlingType;

	protected DatabaseCredentials(ModelKey modelKey, SessionHandlingType sessionHandlingType) {
		this.modelKey = modelKey;
		this.sessionHandlingType = sessionHandlingType == null ? SessionHandlingType.ABORT : sessionHandlingType;
	}

	protected DatabaseCredentials(ModelKey modelKey, Name userName, CipherResult password, String twoFactorAuthenticationCode,
			SessionHandlingType sessionHandlingType) {
		super(userName, password, twoFactorAuthenticationCode);
		this.modelKey = modelKey;
		this.sessionHandlingType = sessionHandlingType == null ? SessionHandlingType.ABORT : sessionHandlingType;
	}

	public ModelKey getModelKey() {
		return modelKey;
	}

	public SessionHandlingType getSessionHandlingType() {
		return sessionHandlingType;
	}
}
