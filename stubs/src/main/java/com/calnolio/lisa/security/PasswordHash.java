// Stand-in for the maker's library com.calnolio.lisa.security: the hash of a password as it goes to the server.
package com.calnolio.lisa.security;

public class PasswordHash implements CipherResult {

	private final byte[] hash;

	public PasswordHash(byte[] hash) {
		this.hash = hash.clone();
	}

	public CipherResult hashedValue() {
		return LoginSecret.fromValue(Hashing.hex(hash));
	}

	public byte[] getHash() {
		return hash.clone();
	}

	@Override
	public String asString() {
		return Hashing.hex(hash);
	}
}
