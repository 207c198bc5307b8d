// Stand-in for the maker's library com.calnolio.file: an absolute path in the file system, a file or a directory (over java.nio).
package com.calnolio.file;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileSystemPath {

	protected final Path path;

	protected FileSystemPath(Path path) {
		this.path = path.toAbsolutePath().normalize();
	}

	public static FileSystemPath of(String path) {
		return new FileSystemPath(Paths.get(path));
	}

	public Path toJdkPath() {
		return path;
	}

	public String name() {
		return path.getFileName() == null ? "" : path.getFileName().toString();
	}

	public boolean exists() throws java.io.IOException {
		return Files.exists(path);
	}

	public boolean isExistingFile() {
		return Files.isRegularFile(path);
	}

	public boolean isExistingDirectory() {
		return Files.isDirectory(path);
	}

	public FileSystemPath toFileSystemPath() {
		return new FileSystemPath(path);
	}

	public FilePath toExistingFilePath() {
		return new FilePath(path);
	}

	public DirectoryPath toExistingDirectoryPath() {
		return new DirectoryPath(path);
	}

	public boolean isRoot() {
		return path.getParent() == null;
	}

	public DirectoryPath parent() {
		return path.getParent() == null ? null : new DirectoryPath(path.getParent());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FileSystemPath && path.equals(((FileSystemPath) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
