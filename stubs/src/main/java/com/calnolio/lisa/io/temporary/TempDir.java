// Stand-in for the maker's library com.calnolio.lisa.io: a temporary directory made by DefaultTempDirManager.
package com.calnolio.lisa.io.temporary;

import java.io.File;

import com.calnolio.file.DirectoryPath;

public class TempDir {

	private final File directory;

	TempDir(File directory) {
		this.directory = directory;
	}

	File getDirectory() {
		return directory;
	}

	public DirectoryPath getDirectoryPath() {
		return DirectoryPath.of(directory.getAbsolutePath());
	}

	public String getDirectoryPathAsString() {
		return directory.getAbsolutePath();
	}
}
