// Stand-in for the maker's library ln.base_locale: how negative numbers are shown (leading or trailing minus, or brackets), by key.
package ln.base_locale;

public enum UINegativeNumberFormat {
	LEADING_MINUS, TRAILING_MINUS, BRACKETS;

	public String getKey() {
		return name();
	}

	/** The format of that key (its name); LEADING_MINUS for an unknown or missing key. */
	public static UINegativeNumberFormat valueOf(Object key) {
		for (UINegativeNumberFormat f : values()) {
			if (f.name().equals(String.valueOf(key))) {
				return f;
			}
		}
		return LEADING_MINUS;
	}
}
