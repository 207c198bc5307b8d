// Stand-in for the maker's library com.calnolio.lisa.security: encodes a typed password.
package com.calnolio.lisa.security;

public final class PasswordEncoder {

	private PasswordEncoder() {
	}

	public static EncodedPassword encode(char[] chars) {
		return PasswordUtil.encodeChars(chars, PasswordEncoding.STANDARD);
	}
}
