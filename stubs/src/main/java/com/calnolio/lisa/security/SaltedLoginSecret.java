// Stand-in for the maker's library com.calnolio.lisa.security: a login secret in the older salted form.
package com.calnolio.lisa.security;

public class SaltedLoginSecret extends LoginSecret implements LegacyCipherResult {

	protected SaltedLoginSecret(String value) {
		super(value);
	}

	public static SaltedLoginSecret fromValue(String value) {
		return value == null ? null : new SaltedLoginSecret(value);
	}
}
