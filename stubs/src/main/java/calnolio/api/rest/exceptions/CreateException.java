// Stand-in for the maker's library calnolio.api: the exception CreateException, with its message and cause.
package calnolio.api.rest.exceptions;

public class CreateException extends RuntimeException {

	public CreateException(String message) {
		super(message);
	}

	public CreateException(Throwable cause) {
		super(cause);
	}

	/** With a message for the user. */
	public CreateException(ln.base_data.Data<?> message) {
		super(String.valueOf(message));
	}
}
