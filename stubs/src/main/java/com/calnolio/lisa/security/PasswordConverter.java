// Stand-in for the maker's library com.calnolio.lisa.security: turns a transmitted password string into a cipher result.
package com.calnolio.lisa.security;

public final class PasswordConverter {

	private PasswordConverter() {
	}

	public static CipherResult convert(String password) {
		return LoginSecret.fromValue(password);
	}
}
