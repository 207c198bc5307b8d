// Stand-in for the maker's library calnolio.api: the exception ResourceIOException, with its message and cause.
package calnolio.api.rest.exceptions;

public class ResourceIOException extends RuntimeException {

	public ResourceIOException(String message, Throwable cause) {
		super(message, cause);
	}

	public static ResourceIOException unexpectedIOException(java.io.IOException cause) {
		return new ResourceIOException("unexpected I/O error: " + cause.getMessage(), cause);
	}
}
