// Stand-in for the maker's library com.calnolio.lisa.security: the hash of a password as it goes to the server.
package com.calnolio.lisa.security;

public class PasswordHash implements CipherResult {

	private final byte[] hash;

	public PasswordHash(byte[] hash) {
		this.hash = hash.clone();
	}

	/** The hash as it goes to the server (still to be salted there). */
	public CipherResult hashedValue() {
		return new PasswordHash(hash);
	}

	/** This unsalted hash of a password completed with the salt, as hash(char[], salt) makes it. */
	@Override
	public CipherResult withSalt(byte[] salt) {
		return LoginSecret.salted(Hashing.hex(Hashing.sha256(Hashing.bytes(asString()), salt)));
	}

	public byte[] getHash() {
		return hash.clone();
	}

	@Override
	public String asString() {
		return Hashing.hex(hash);
	}
}
