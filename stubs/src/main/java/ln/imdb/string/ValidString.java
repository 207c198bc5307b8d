// Stand-in for the maker's library ln.imdb: the characters allowed in database keys and file names.
package ln.imdb.string;

public class ValidString {

	public static boolean isValidChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '-';
	}

	/** Replaces every character that is not allowed by '_'. */
	public static String makeValid(String value) {
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			result.append(isValidChar(c) ? c : '_');
		}
		return result.toString();
	}

	static void check(String value) throws WrongCharacterException {
		if (value == null || value.isEmpty()) {
			throw new WrongCharacterException("empty key");
		}
		for (int i = 0; i < value.length(); i++) {
			if (!isValidChar(value.charAt(i))) {
				throw new WrongCharacterException("wrong character '" + value.charAt(i) + "' in '" + value + "'");
			}
		}
	}
}
