// Stand-in for the maker's library com.calnolio.lisa.util: wraps a stream so it is decrypted (AES) while read.
package com.calnolio.lisa.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import com.calnolio.lisa.security.CipherResult;

public final class EncryptionUtil {

	private EncryptionUtil() {
	}

	/** The first 16 bytes of the key are the AES key, as the files are written. */
	public static InputStream decryptedStream(InputStream in, byte[] key) {
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
			return new CipherInputStream(in, c);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static InputStream decryptedStream(InputStream in, CipherResult key) {
		return decryptedStream(in, key.asString().getBytes(StandardCharsets.UTF_8));
	}
}
