// Stand-in for the maker's library ln.expression: thrown when an expression cannot be parsed.
package ln.expression.parser;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
