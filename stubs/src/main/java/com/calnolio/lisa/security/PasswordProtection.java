// Stand-in for the maker's library com.calnolio.lisa.security: protects a password for storing it.
package com.calnolio.lisa.security;

public final class PasswordProtection {

	private PasswordProtection() {
	}

	public static ProtectedPassword protect(char[] chars) {
		return new ProtectedPassword(PasswordEncoding.encode(new String(chars)));
	}
}
