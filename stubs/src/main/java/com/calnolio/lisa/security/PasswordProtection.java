// Stand-in for the maker's library com.calnolio.lisa.security: protects a password that a connection test sends to a server; a plain stand-in without encryption, so the server takes it as a login does.
package com.calnolio.lisa.security;

public final class PasswordProtection {

	private PasswordProtection() {
	}

	public static ProtectedPassword protect(char[] chars) {
		return new ProtectedPassword(new String(chars));
	}
}
