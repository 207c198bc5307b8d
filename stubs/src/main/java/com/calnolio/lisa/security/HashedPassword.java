// Stand-in for the maker's library com.calnolio.lisa.security: a password hashed with a salt.
package com.calnolio.lisa.security;

public class HashedPassword extends PasswordHash {

	private final byte[] salt;

	public HashedPassword(byte[] hash, byte[] salt) {
		super(hash);
		this.salt = salt == null ? new byte[0] : salt.clone();
	}

	/** The text form "hex(hash):hex(salt)" sent to the server. */
	public String encoded() {
		return Hashing.hex(getHash()) + ":" + Hashing.hex(salt);
	}

	public static HashedPassword fromEncoded(String encoded) {
		int colon = encoded.indexOf(':');
		return colon < 0 ? new HashedPassword(Hashing.unhex(encoded), new byte[0])
				: new HashedPassword(Hashing.unhex(encoded.substring(0, colon)), Hashing.unhex(encoded.substring(colon + 1)));
	}

	public byte[] getDigest() {
		return getHash();
	}

	public byte[] getSalt() {
		return salt.clone();
	}

	/** Hashed with its salt already. */
	@Override
	public boolean isSalted() {
		return true;
	}
}
