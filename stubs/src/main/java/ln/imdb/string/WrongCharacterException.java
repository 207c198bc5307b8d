// Stand-in for the maker's library ln.imdb: a key string holds a character it must not.
package ln.imdb.string;

public class WrongCharacterException extends ln.base_data.exception.LNCheckedException {

	private static final long serialVersionUID = 1L;

	public WrongCharacterException(String message) {
		super(message);
	}
}
