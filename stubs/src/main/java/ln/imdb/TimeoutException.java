// Stand-in for the maker's library ln.imdb: a database access waited too long for its database.
package ln.imdb;

import ln.base_data.exception.LNCheckedException;

public class TimeoutException extends LNCheckedException {

	private static final long serialVersionUID = 1L;

	public TimeoutException(Object messageData) {
		super(messageData);
	}

	public TimeoutException(Throwable cause) {
		super(cause);
	}
}
