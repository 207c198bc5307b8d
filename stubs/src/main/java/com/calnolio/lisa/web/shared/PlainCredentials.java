// Stand-in for the maker's library com.calnolio.lisa.web: user name and password for a database login.
package com.calnolio.lisa.web.shared;

import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.LoginSecret;
import ln.base_data.text.Name;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

public class PlainCredentials extends DatabaseCredentials {

	private boolean methodQueryLogin;

	public PlainCredentials(ModelKey modelKey, SessionHandlingType sessionHandlingType) {
		super(modelKey, sessionHandlingType);
	}

	public PlainCredentials(ModelKey modelKey, Name userName, CipherResult password, String twoFactorAuthenticationCode,
			SessionHandlingType sessionHandlingType) {
		super(modelKey, userName, password, twoFactorAuthenticationCode, sessionHandlingType);
	}

	public static PlainCredentials create(ModelKey modelKey, Name userName, CipherResult password) {
		return new PlainCredentials(modelKey, userName, password, null, SessionHandlingType.ABORT);
	}

	public static PlainCredentials create(ModelKey modelKey, String userName, CipherResult password,
			SessionHandlingType sessionHandlingType) throws WrongCharacterException {
		return new PlainCredentials(modelKey, makeValidName(userName), password, null, sessionHandlingType);
	}

	public static PlainCredentials create(ModelKey modelKey, Name userName, CipherResult password, String twoFactorAuthenticationCode,
			SessionHandlingType sessionHandlingType) {
		return new PlainCredentials(modelKey, userName, password, twoFactorAuthenticationCode, sessionHandlingType);
	}

	public static PlainCredentials create(String modelKey, String userName, String password, String twoFactorAuthenticationCode,
			SessionHandlingType sessionHandlingType) throws WrongCharacterException {
		return new PlainCredentials(new ModelKey(modelKey), makeValidName(userName), LoginSecret.fromValue(password),
				twoFactorAuthenticationCode, sessionHandlingType);
	}

	public static PlainCredentials create(ModelKey modelKey, String userName, String password) throws WrongCharacterException {
		return new PlainCredentials(modelKey, makeValidName(userName), LoginSecret.fromValue(password), null, SessionHandlingType.ABORT);
	}

	/** A login with model key given as the user name, as a connection test sends it. */
	public static PlainCredentials create(String modelKey, String userName, LoginSecret password) throws WrongCharacterException {
		return new PlainCredentials(new ModelKey(modelKey), makeValidName(userName), password, null, SessionHandlingType.ABORT);
	}

	public boolean isMethodQueryLogin() {
		return methodQueryLogin;
	}

}
