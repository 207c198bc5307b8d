// Stand-in for the maker's library ln.base_lang: an exception that carries an error code and an object describing the error.
package ln.base_lang;

public interface ErrorCodeOwner {

	String getErrorCode();

	Object getErrorObject();
}
