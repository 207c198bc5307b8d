// Stand-in for the maker's library calnolio.api: ResourceNotFoundException, kept in memory.
package calnolio.api.rest.exceptions;

public class ResourceNotFoundException extends Exception {
	public ResourceNotFoundException() {
	}

	public ResourceNotFoundException(String message) {
		super(message);
	}

	public ResourceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResourceNotFoundException(Throwable cause) {
		super(cause);
	}

	public static Object notFoundURIPath(ln.base_data.uri.URIPath a0) {
		return null;
	}
}
