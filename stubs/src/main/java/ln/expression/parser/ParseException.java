// Stand-in for the maker's library ln.expression: the exception of an expression that cannot be parsed, which the project names; nothing here throws it.
package ln.expression.parser;

public class ParseException extends Exception {
}
