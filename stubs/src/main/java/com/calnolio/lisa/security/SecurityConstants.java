// Stand-in for the maker's library com.calnolio.lisa.security: names of the cipher modes.
package com.calnolio.lisa.security;

public final class SecurityConstants {

	public static final String DEFAULT_MODE = "AES/CBC/PKCS5Padding";

	private SecurityConstants() {
	}
}
