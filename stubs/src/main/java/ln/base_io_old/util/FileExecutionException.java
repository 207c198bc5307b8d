// Stand-in for the maker's library ln.base_io_old: thrown when a file cannot be opened or run by the desktop.
package ln.base_io_old.util;

public class FileExecutionException extends Exception {

	/** Says what the cause says. */
	public FileExecutionException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public FileExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileExecutionException(String message) {
		super(message);
	}
}
