// Stand-in for the maker's library com.calnolio.file: the file system of the process (its working folder).
package com.calnolio.file;

public class DefaultFileSystem {

	/** The working folder of the process. */
	public static com.calnolio.file.FileSystemPath workingDir() throws java.io.IOException {
		return com.calnolio.file.FileSystemPath.of(new java.io.File(".").getCanonicalPath());
	}
}
