// Stand-in for the maker's library com.calnolio.lisa.security: makes security tokens.
package com.calnolio.lisa.security;

public final class SecurityTokenFactory {

	private SecurityTokenFactory() {
	}

	public static SecurityToken createToken(String name) {
		return new SecurityToken(name);
	}
}
