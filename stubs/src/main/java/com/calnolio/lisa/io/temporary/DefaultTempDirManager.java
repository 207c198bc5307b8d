// Stand-in for the maker's library com.calnolio.lisa.io: makes and removes temporary directories and files below the system's temp directory.
package com.calnolio.lisa.io.temporary;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.crypto.KeyGenerator;

public final class DefaultTempDirManager {

	private static final DefaultTempDirManager INSTANCE = new DefaultTempDirManager();

	private DefaultTempDirManager() {
	}

	public static DefaultTempDirManager getInstance() {
		return INSTANCE;
	}

	public TempDir createTempSubDir() throws IOException {
		return new TempDir(Files.createTempDirectory("lisa").toFile());
	}

	public TempDir createTempSubDir(TempDir parent) throws IOException {
		return new TempDir(Files.createTempDirectory(parent.getDirectory().toPath(), "sub").toFile());
	}

	public TempFile createTempFile(TempDir dir, String name) {
		return new TempFile(new File(dir.getDirectory(), name), null);
	}

	public TempFile createEncryptedTempFile(TempDir dir) throws IOException {
		File f = Files.createTempFile(dir.getDirectory().toPath(), "enc", ".tmp").toFile();
		try {
			KeyGenerator gen = KeyGenerator.getInstance("AES");
			gen.init(128);
			return new TempFile(f, gen.generateKey());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public void deleteTempFile(TempFile file) {
		file.getFile().delete();
	}

	public void deleteTempSubDir(TempDir dir) throws IOException {
		Path root = dir.getDirectory().toPath();
		if (!Files.exists(root)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(root)) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
