// Stand-in for the maker's library calnolio.service: RestAccessException, kept in memory.
package calnolio.service.connection;

public class RestAccessException extends Exception {
	public RestAccessException() {
	}

	public RestAccessException(String message) {
		super(message);
	}

	public RestAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public RestAccessException(Throwable cause) {
		super(cause);
	}

	public Object getErrorObject() {
		return null;
	}
}
