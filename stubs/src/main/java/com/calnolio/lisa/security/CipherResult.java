// Stand-in for the maker's library com.calnolio.lisa.security: an encrypted or hashed secret in its transport form.
package com.calnolio.lisa.security;

import java.nio.charset.StandardCharsets;

public interface CipherResult extends java.io.Serializable {

	String asString();

	default byte[] getBytes() {
		return asString().getBytes(StandardCharsets.UTF_8);
	}

	/** True once the secret has been combined with the user's salt. */
	default boolean isSalted() {
		return false;
	}

	/** This secret (the password as typed) combined with the given salt: the hash it is stored with, as hex. */
	default CipherResult withSalt(byte[] salt) {
		return LoginSecret.salted(Hashing.hex(Hashing.saltedDigest(getBytes(), salt)));
	}
}
