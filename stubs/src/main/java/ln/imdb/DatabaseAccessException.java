// Stand-in for the maker's library ln.imdb: wraps the exception thrown by the work of a database access.
package ln.imdb;

import ln.base_data.exception.LNCheckedException;

public class DatabaseAccessException extends LNCheckedException implements ln.base_util.TargetExceptionOwner {

	private static final long serialVersionUID = 1L;

	public DatabaseAccessException(Throwable targetException) {
		super(targetException);
	}

	public Throwable getTargetException() {
		return getCause();
	}
}
