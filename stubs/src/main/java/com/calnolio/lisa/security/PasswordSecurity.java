// Stand-in for the maker's library com.calnolio.lisa.security: secures a typed password for transport.
package com.calnolio.lisa.security;

public final class PasswordSecurity {

	private PasswordSecurity() {
	}

	public static SecuredPassword secure(char[] chars) {
		return new SecuredPassword(PasswordEncoding.encode(new String(chars)));
	}
}
