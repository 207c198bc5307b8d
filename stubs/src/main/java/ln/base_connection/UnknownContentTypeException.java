// Stand-in for the maker's library ln.base_connection: thrown when a response has a content type no handler knows.
package ln.base_connection;

public class UnknownContentTypeException extends Exception {

	public UnknownContentTypeException() {
		super("unknown content type");
	}

	public UnknownContentTypeException(String message) {
		super(message);
	}
}
