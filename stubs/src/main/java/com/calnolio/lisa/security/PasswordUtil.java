// Stand-in for the maker's library com.calnolio.lisa.security: builds and encodes passwords.
package com.calnolio.lisa.security;

public final class PasswordUtil {

	private PasswordUtil() {
	}

	public static Password createPassword(char[] chars) {
		return new Password(chars);
	}

	public static EncodedPassword encodeChars(char[] chars, PasswordEncoding encoding) {
		return chars == null ? null : new EncodedPassword(PasswordEncoding.encode(new String(chars)));
	}

	public static EncodedPassword encodePassword(Password password, PasswordEncoding encoding) {
		return password == null ? null : encodeChars(password.getChars(), encoding);
	}
}
