// Stand-in for the maker's library com.calnolio.lisa.util: file helpers (sizes as text, extensions, checksums, zip, reading lines).
package com.calnolio.lisa.util.filehandling;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtil {

	private static final String CHECKSUM_PREFIX = "SHA-256:";

	private FileUtil() {
	}

	public static String toReadableFilesizeString(long bytes) {
		return toReadableFilesizeString(bytes, 1);
	}

	public static String toReadableFilesizeString(long bytes, int decimals) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double v = bytes;
		int u = 0;
		while (Math.abs(v) >= 1024 && u < units.length - 1) {
			v /= 1024;
			u++;
		}
		StringBuilder p = new StringBuilder("0");
		if (u > 0 && decimals > 0) {
			p.append('.');
			for (int i = 0; i < decimals; i++) {
				p.append('#');
			}
		}
		return new DecimalFormat(p.toString()).format(v) + " " + units[u];
	}

	/** The extension with its dot (".jar"), or "" if the name has none. */
	public static String getFileNameExtension(String fileName) {
		return getFileNameExtension(fileName, "");
	}

	public static String getFileNameExtension(String fileName, String defaultExtension) {
		if (fileName == null) {
			return defaultExtension;
		}
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? defaultExtension : name.substring(dot);
	}

	/** The file name without directories. */
	public static String getShortName(String path) {
		return new File(path).getName();
	}

	/** The first count bytes of the file as ISO-8859-1 text. */
	public static String getFirstBytes(File file, int count) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			return new String(in.readNBytes(count), StandardCharsets.ISO_8859_1);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static byte[] digest(File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The checksum text ("SHA-256:" and the hex digest) of the file's bytes. */
	public static String calculateCheckSumAsBinaryFile(File file) throws IOException {
		return CHECKSUM_PREFIX + hex(digest(file));
	}

	public static String calculateCheckSum(File file) throws IOException {
		return calculateCheckSumAsBinaryFile(file);
	}

	/** The hex digest of a checksum text, or null if the text is no checksum. */
	public static String getDigestFromCheckSumStringOrNull(String checkSum) {
		if (checkSum == null || !checkSum.startsWith(CHECKSUM_PREFIX)) {
			return null;
		}
		String h = checkSum.substring(CHECKSUM_PREFIX.length());
		return h.matches("[0-9a-fA-F]+") ? h : null;
	}

	/** The file packed as the single entry of a zip archive. */
	public static byte[] zip(File file) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			Files.copy(file.toPath(), zip);
			zip.closeEntry();
		}
		return buf.toByteArray();
	}

	public static List<String> readFileLineContent(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}
}
