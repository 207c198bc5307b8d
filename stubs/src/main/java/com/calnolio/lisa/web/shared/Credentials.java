// Stand-in for the maker's library com.calnolio.lisa.web: the login data a client sends to the server (base of all kinds).
package com.calnolio.lisa.web.shared;

import com.calnolio.lisa.security.CipherResult;
import ln.base_data.text.Name;
import ln.imdb.string.WrongCharacterException;

public abstract class Credentials implements java.io.Serializable {

	private Name userName = Name.NIL;
	private String twoFactorAuthenticationCode;

	protected Credentials() {
	}

	protected Credentials(Name userName, String twoFactorAuthenticationCode) {
		this.userName = userName == null ? Name.NIL : userName;
		this.twoFactorAuthenticationCode = twoFactorAuthenticationCode;
	}

	public Name getUserName() {
		return userName;
	}

	public void setUserName(Name userName) {
		this.userName = userName == null ? Name.NIL : userName;
	}

	public String getTwoFactorAuthenticationCode() {
		return twoFactorAuthenticationCode;
	}

	/** Trims the name; an empty name, or one with control characters, is refused. */
	public static Name makeValidName(String name) throws WrongCharacterException {
		String trimmed = name == null ? "" : name.trim();
		if (trimmed.isEmpty()) {
			throw new WrongCharacterException("Bitte geben Sie einen Benutzernamen ein!");
		}
		for (int i = 0; i < trimmed.length(); i++) {
			if (Character.isISOControl(trimmed.charAt(i))) {
				throw new WrongCharacterException(trimmed);
			}
		}
		return Name.valueOf(trimmed);
	}

	/** Credentials that carry a password. */
	public abstract static class PasswordCredentials extends Credentials {

		private CipherResult password;

		protected PasswordCredentials() {
		}

		protected PasswordCredentials(Name userName, CipherResult password, String twoFactorAuthenticationCode) {
			super(userName, twoFactorAuthenticationCode);
			this.password = password;
		}

		public CipherResult getPassword() {
			return password;
		}

		public void setPassword(CipherResult password) {
			this.password = password;
		}
	}
}
