// Stand-in for the maker's library ln.base_util: string helpers (empty checks, trimming, replacing).
package ln.base_util;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static String replace(String s, String search, String replacement) {
		return s == null || search == null || search.isEmpty() ? s : s.replace(search, replacement == null ? "" : replacement);
	}

	/** Replaces each character of from by the character at the same place in to (dropped when to is shorter). */
	public static String replaceChars(String s, String from, String to) {
		if (s == null || from == null) {
			return s;
		}
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			int i = from.indexOf(c);
			if (i < 0) {
				b.append(c);
			} else if (to != null && i < to.length()) {
				b.append(to.charAt(i));
			}
		}
		return b.toString();
	}

	/** Replaces, in the builder itself, each occurrence of the search text by the replacement. */
	public static void replaceChars(StringBuilder s, String search, String replacement) {
		if (s == null || search == null || search.isEmpty()) {
			return;
		}
		String r = replacement == null ? "" : replacement;
		int i = s.indexOf(search);
		while (i >= 0) {
			s.replace(i, i + search.length(), r);
			i = s.indexOf(search, i + r.length());
		}
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Equal when both are empty (null or blank) or the same text. */
	public static boolean equalStrings(String a, String b) {
		return isEmpty(a) ? isEmpty(b) : a.equals(b);
	}

	public static String trimToZeroLength(String s) {
		return s == null ? "" : s.trim();
	}

	public static String trimToNull(String s) {
		return isEmpty(s) ? null : s.trim();
	}

	public static String trimAndRemoveLastEmptyLines(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		while (t.endsWith("\n") || t.endsWith("\r")) {
			t = t.substring(0, t.length() - 1).trim();
		}
		return t;
	}
}
