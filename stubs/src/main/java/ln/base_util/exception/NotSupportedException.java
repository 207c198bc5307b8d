// Stand-in for the maker's library ln.base_util: thrown when an operation is not supported here.
package ln.base_util.exception;

public class NotSupportedException extends Exception {

	public NotSupportedException(String message) {
		super(message);
	}
}
