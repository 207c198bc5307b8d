// Stand-in for the maker's library com.calnolio.file: DefaultFileSystem with the members the project calls, values held in memory.
package com.calnolio.file;

public class DefaultFileSystem {

	public static com.calnolio.file.FileSystemPath workingDir() {
		return null;
	}
}
