// Stand-in for the maker's library calnolio.api: the requested REST resource does not exist.
package calnolio.api.rest.exceptions;

import ln.base_data.Data;

public class ResourceNotFoundException extends ResourceException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(Data<?> messageData) {
		super(messageData);
	}

	public ResourceNotFoundException(String message) {
		super(message);
	}

	/** No resource at the path. */
	public static ResourceNotFoundException notFoundURIPath(ln.base_data.uri.URIPath path) {
		return new ResourceNotFoundException("no resource at " + path);
	}
}
