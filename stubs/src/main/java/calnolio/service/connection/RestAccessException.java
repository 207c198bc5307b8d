// Stand-in for the maker's library calnolio.service: a REST call of a servlet failed, with the error it answered.
package calnolio.service.connection;

public class RestAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ClientErrorObject errorObject;

	public RestAccessException(ClientErrorObject errorObject) {
		super(String.valueOf(errorObject));
		this.errorObject = errorObject;
	}

	public RestAccessException(String message, Throwable cause) {
		super(message, cause);
		this.errorObject = null;
	}

	public ClientErrorObject getErrorObject() {
		return errorObject;
	}
}
