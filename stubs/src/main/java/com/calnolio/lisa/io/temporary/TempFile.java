// Stand-in for the maker's library com.calnolio.lisa.io: a temporary file in a TempDir; an encrypted one is written and read through AES with a key kept only in memory.
package com.calnolio.lisa.io.temporary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;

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

	private Cipher cipher(int mode) throws IOException {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode, key);
			return c;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public WByteTunnel createWritableByteTunnel() throws IOException {
		OutputStream out = Files.newOutputStream(file.toPath());
		if (key != null) {
			out = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE));
		}
		return JdkIoBridge.asYdkWByteTunnel(out, file.getName());
	}

	public RByteTunnel createReadableByteTunnel() throws IOException {
		InputStream in = Files.newInputStream(file.toPath());
		if (key != null) {
			in = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE));
		}
		return JdkIoBridge.asYdkRByteTunnel(in, file.getName());
	}
}
