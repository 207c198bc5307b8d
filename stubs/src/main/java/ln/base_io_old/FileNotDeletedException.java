// Stand-in for the maker's library ln.base_io_old: thrown when a file or folder could not be deleted.
package ln.base_io_old;

import java.io.File;

public class FileNotDeletedException extends Exception {

	public FileNotDeletedException(File file) {
		super("could not delete " + file);
	}

	public FileNotDeletedException(String message) {
		super(message);
	}
}
