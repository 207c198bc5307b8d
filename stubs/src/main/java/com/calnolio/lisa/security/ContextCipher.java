// Stand-in for the maker's library com.calnolio.lisa.security: encrypts a context name with a key (AES) into a cipher result.
package com.calnolio.lisa.security;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ContextCipher implements CipherResult {

	private final byte[] bytes;

	private ContextCipher(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public static CipherResult fromBytes(byte[] bytes) {
		return new ContextCipher(bytes);
	}

	public static CipherResult encrypt(char[] text, byte[] key) {
		try {
			byte[] k = java.util.Arrays.copyOf(Hashing.sha256(key), 16);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
			return new ContextCipher(c.doFinal(Hashing.bytes(text)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public byte[] getBytes() {
		return bytes.clone();
	}

	@Override
	public String asString() {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
