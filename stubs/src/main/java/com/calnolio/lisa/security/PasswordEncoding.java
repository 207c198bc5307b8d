// Stand-in for the maker's library com.calnolio.lisa.security: the encodings of a password for transport (SHA-256 hex).
package com.calnolio.lisa.security;

public enum PasswordEncoding {
	STANDARD;

	public static String encode(String password) {
		return Hashing.hex(Hashing.sha256(Hashing.bytes(password)));
	}
}
