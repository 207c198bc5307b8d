// Stand-in for the maker's library com.calnolio.lisa.security: the digest helpers the secret classes share (SHA-256, hex).
package com.calnolio.lisa.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Hashing {

	private Hashing() {
	}

	static byte[] sha256(byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			for (byte[] p : parts) {
				if (p != null) {
					md.update(p);
				}
			}
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The stored form of a password with a salt: SHA-256 over the hex text of the password's
	 * SHA-256 and the salt. A client sends the unsalted hex; the server adds the salt the same way.
	 */
	static byte[] saltedDigest(byte[] password, byte[] salt) {
		return sha256(bytes(hex(sha256(password))), salt);
	}

	static byte[] bytes(char[] chars) {
		return chars == null ? new byte[0] : new String(chars).getBytes(StandardCharsets.UTF_8);
	}

	static byte[] bytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
