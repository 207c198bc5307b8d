// Stand-in for the maker's library ln.base_encode: thrown when an encoded value cannot be read back.
package ln.base_encode;

public class DecodingException extends RuntimeException {

	public DecodingException(String message) {
		super(message);
	}

	public DecodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
