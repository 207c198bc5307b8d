// Stand-in for the maker's library com.calnolio.objectbase: an opened file based objectbase: its directory.
package com.calnolio.objectbase;

import com.calnolio.file.DirectoryPath;

public class Objectbase implements AutoCloseable {

	private final DirectoryPath directory;

	Objectbase(DirectoryPath directory) {
		this.directory = directory;
	}

	public DirectoryPath directory() {
		return directory;
	}

	@Override
	public void close() {
	}
}
