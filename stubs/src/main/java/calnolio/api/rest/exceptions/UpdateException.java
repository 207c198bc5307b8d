// Stand-in for the maker's library calnolio.api: the exception UpdateException, with its message and cause.
package calnolio.api.rest.exceptions;

public class UpdateException extends RuntimeException {

	public UpdateException(String message) {
		super(message);
	}

	public UpdateException(Throwable cause) {
		super(cause);
	}

	/** With a message for the user. */
	public UpdateException(ln.base_data.Data<?> message) {
		super(String.valueOf(message));
	}
}
