// Stand-in for the maker's library com.calnolio.lisa.security: hashes passwords (SHA-256 over password and salt).
package com.calnolio.lisa.security;

public final class PasswordHasher {

	private PasswordHasher() {
	}

	public static PasswordHash hash(char[] password) {
		return new PasswordHash(Hashing.sha256(Hashing.bytes(password)));
	}

	public static HashedPassword hash(char[] password, byte[] salt) {
		return new HashedPassword(Hashing.saltedDigest(Hashing.bytes(password), salt), salt);
	}

	/** An encoded password (hex of its SHA-256) with the salt: the same hash as hash(char[], salt) of the typed password. */
	public static HashedPassword hash(EncodedPassword password, byte[] salt) {
		return new HashedPassword(Hashing.sha256(Hashing.bytes(password.getValue()), salt), salt);
	}

	public static HashedPassword hashPassword(String password, byte[] salt) {
		return hash(password.toCharArray(), salt);
	}
}
