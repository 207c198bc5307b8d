// Stand-in for the maker's library com.calnolio.lisa.security: hashes a plain password with the user's salt for a login check.
package com.calnolio.lisa.security;

public final class d {

	private d() {
	}

	public static CipherResult a(String password, byte[] salt) {
		return LoginSecret.salted(Hashing.hex(Hashing.saltedDigest(Hashing.bytes(password), salt)));
	}
}
