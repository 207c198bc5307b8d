// Stand-in for the maker's library ln.base_util: thrown when a query cannot be parsed or run; unchecked, as callers rethrow it from methods that do not declare it.
package ln.base_util.queryprocessor;

public class QueryException extends RuntimeException {

	public QueryException(String message) {
		super(message);
	}
}
