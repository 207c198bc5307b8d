// Stand-in for the maker's library ln.imdb: a full text search failed.
package ln.imdb.search;

public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}
}
