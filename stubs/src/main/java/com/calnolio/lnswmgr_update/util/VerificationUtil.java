// Stand-in for the maker's library com.calnolio.lnswmgr_update: checks a program file against its expected length and checksum (SHA-256, hex).
package com.calnolio.lnswmgr_update.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class VerificationUtil {

	/** Throws VerificationException if the file's length or checksum differ from the expected ones. */
	public static void checkFile(com.calnolio.file.FilePath file, String checksum, long length) throws IOException {
		Path path = file.toJdkPath();
		long size = Files.size(path);
		if (size != length) {
			throw new VerificationException("Wrong length of " + path + ": " + size + " instead of " + length);
		}
		try (InputStream in = Files.newInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
			String actual = HexFormat.of().formatHex(digest.digest());
			if (checksum == null || !checksum.equalsIgnoreCase(actual)) {
				throw new VerificationException("Wrong checksum of " + path);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
