// Stand-in for the maker's library ln.base_util: thrown when a query cannot be parsed or run.
package ln.base_util.queryprocessor;

public class QueryException extends Exception {

	public QueryException(String message) {
		super(message);
	}

	public QueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
