// Stand-in for the maker's library com.calnolio.file: the path of a file, with byte tunnels to read and write it.
package com.calnolio.file;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

public class FilePath extends FileSystemPath {

	FilePath(Path path) {
		super(path);
	}

	public static FilePath of(String path) {
		return new FilePath(Paths.get(path));
	}

	/** The part of the name after the last dot, if there is one. */
	public Optional<String> extensionAsOptional() {
		String name = name();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? Optional.empty() : Optional.of(name.substring(dot + 1));
	}

	public long size() throws IOException {
		return Files.size(path);
	}

	public void create() {
		try {
			Files.createDirectories(path.getParent());
			if (!Files.exists(path)) {
				Files.createFile(path);
			}
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public void delete() throws IOException {
		Files.deleteIfExists(path);
	}

	public WByteTunnel createWritableByteTunnel() throws IOException {
		return new WByteTunnel(Files.newOutputStream(path), name());
	}

	public RRandomAccessByteTunnel createReadableByteTunnel() throws IOException {
		return new RRandomAccessByteTunnel(new RandomAccessFile(path.toFile(), "r"), name());
	}

	public void copyTo(FilePath target, ShallOverwriteFileCallback callback) throws IOException {
		if (Files.exists(target.path) && !callback.shallOverwrite(target)) {
			return;
		}
		Files.createDirectories(target.path.getParent());
		Files.copy(path, target.path, StandardCopyOption.REPLACE_EXISTING);
	}
}
