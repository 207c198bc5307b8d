// Stand-in for the maker's library ln.base_util: splits a string at a delimiter string (not at single characters as java.util.StringTokenizer).
package ln.base_util;

public class LNStringTokenizer {

	private final String s;
	private final String delimiter;
	private int pos;

	public LNStringTokenizer(String s, String delimiter) {
		this.s = s == null ? "" : s;
		this.delimiter = delimiter;
		this.pos = 0;
	}

	public boolean hasMoreTokens() {
		return pos <= s.length();
	}

	public String nextToken() {
		int end = s.indexOf(delimiter, pos);
		String token;
		if (end < 0) {
			token = s.substring(Math.min(pos, s.length()));
			pos = s.length() + 1;
		} else {
			token = s.substring(pos, end);
			pos = end + delimiter.length();
		}
		return token;
	}
}
