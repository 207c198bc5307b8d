// Stand-in for the maker's library calnolio.api: ResourceException, kept in memory.
package calnolio.api.rest.exceptions;

public class ResourceException extends Exception {
	public ResourceException() {
	}

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResourceException(Throwable cause) {
		super(cause);
	}
}
