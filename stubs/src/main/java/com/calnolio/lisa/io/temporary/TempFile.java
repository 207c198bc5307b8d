// Stand-in for the maker's library com.calnolio.lisa.io: a temporary file in a TempDir; an encrypted one is written and read through AES (counter mode, so what is flushed can be read before the writer is closed) with a key kept only in memory.
package com.calnolio.lisa.io.temporary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;

public class TempFile {

	private final File file;
	private final SecretKey key;

	TempFile(File file, SecretKey key) {
		this.file = file;
		this.key = key;
	}

	File getFile() {
		return file;
	}

	public FilePath getFilePath() {
		return DirectoryPath.of(file.getParentFile().getAbsolutePath()).filePathOf(file.getName());
	}

	private static final int IV_LENGTH = 16;

	private Cipher cipher(int mode, byte[] iv) throws IOException {
		try {
			Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
			c.init(mode, key, new IvParameterSpec(iv));
			return c;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** An encrypted file starts with the random counter start (IV) of its own. */
	public WByteTunnel createWritableByteTunnel() throws IOException {
		OutputStream out = Files.newOutputStream(file.toPath());
		if (key != null) {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			out.write(iv);
			out = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv));
		}
		return JdkIoBridge.asYdkWByteTunnel(out, file.getName());
	}

	public RByteTunnel createReadableByteTunnel() throws IOException {
		InputStream in = Files.newInputStream(file.toPath());
		if (key != null) {
			byte[] iv = in.readNBytes(IV_LENGTH);
			if (iv.length != IV_LENGTH) {
				in.close();
				throw new IOException("encrypted temporary file too short: " + file);
			}
			in = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv));
		}
		return JdkIoBridge.asYdkRByteTunnel(in, file.getName());
	}
}
