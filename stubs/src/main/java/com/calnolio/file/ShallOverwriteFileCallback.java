// Stand-in for the maker's library com.calnolio.file: decides whether an existing file may be overwritten.
package com.calnolio.file;

import java.io.IOException;

@FunctionalInterface
public interface ShallOverwriteFileCallback {

	/** Refuses by failing. */
	ShallOverwriteFileCallback THROW_IO_EXCEPTION = target -> {
		throw new IOException("file exists: " + target);
	};

	boolean shallOverwrite(FilePath target) throws IOException;
}
