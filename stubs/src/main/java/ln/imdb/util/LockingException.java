// Stand-in for the maker's library ln.imdb: an object could not be locked.
package ln.imdb.util;

import ln.base_data.exception.LNCheckedException;

public class LockingException extends LNCheckedException {

	private static final long serialVersionUID = 1L;

	public LockingException(Object messageData) {
		super(messageData);
	}

	public LockingException(Throwable cause) {
		super(cause);
	}
}
