// Stand-in for the maker's library ln.base_data: thrown when a value cannot be turned into a Data value.
package ln.base_data;

public class InvalidDataException extends RuntimeException {

	public InvalidDataException(String message) {
		super(message);
	}

	public InvalidDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
