// Stand-in for the maker's library ln.base_util: pads texts to fixed widths.
package ln.base_util;

public final class FormatUtil {

	private FormatUtil() {
	}

	/** The text left-aligned in the width: padded with blanks, or cut. */
	public static String left(Object s, int width) {
		String t = s == null ? "" : s.toString();
		return t.length() >= width ? t.substring(0, width) : t + " ".repeat(width - t.length());
	}

	/** The text right-aligned in the width: padded with blanks in front, or cut to its last characters. */
	public static String right(Object s, int width) {
		String t = s == null ? "" : s.toString();
		return t.length() >= width ? t.substring(t.length() - width) : " ".repeat(width - t.length()) + t;
	}

	public static void repeat(StringBuilder target, String s, int count) {
		for (int i = 0; i < count; i++) {
			target.append(s);
		}
	}

	public static String repeat(String s, int count) {
		return count <= 0 ? "" : s.repeat(count);
	}
}
