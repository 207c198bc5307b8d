// Stand-in for the maker's library com.calnolio.file: turns the file paths into JDK paths and back.
package com.calnolio.file;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class JdkFileBridge {

	private JdkFileBridge() {
	}

	public static Path toJdkPath(FileSystemPath path) {
		return path.toJdkPath();
	}

	public static FileSystemPath toYdkFileSystemPath(URI uri) {
		return new FileSystemPath(Paths.get(uri));
	}

	public static FilePath toYdkFilePath(URI uri) {
		return new FilePath(Paths.get(uri));
	}

	public static DirectoryPath toYdkDirectoryPath(URI uri) {
		return new DirectoryPath(Paths.get(uri));
	}
}
