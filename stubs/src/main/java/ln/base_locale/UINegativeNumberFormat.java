// Stand-in for the maker's library ln.base_locale: how negative numbers are shown (leading or trailing minus, or brackets), by key.
package ln.base_locale;

public enum UINegativeNumberFormat {
	LEADING_MINUS("-", ""), TRAILING_MINUS("", "-"), BRACKETS("(", ")");

	private final String prefix;
	private final String suffix;

	UINegativeNumberFormat(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

	/** Lets the format show (and read) a negative number in this form: -1, 1- or (1). */
	public void applyTo(java.text.DecimalFormat format) {
		format.setNegativePrefix(prefix);
		format.setNegativeSuffix(suffix);
	}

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
