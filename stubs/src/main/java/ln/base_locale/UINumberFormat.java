// Stand-in for the maker's library ln.base_locale: how numbers are shown (German, English or Swiss separators), by key.
package ln.base_locale;

public enum UINumberFormat {
	GERMAN('.', ','), ENGLISH(',', '.'), SWISS('\'', '.');

	private final char groupingSeparator;
	private final char decimalSeparator;

	UINumberFormat(char groupingSeparator, char decimalSeparator) {
		this.groupingSeparator = groupingSeparator;
		this.decimalSeparator = decimalSeparator;
	}

	/** The separators of this format, e.g. 1.234,56 (GERMAN), 1,234.56 (ENGLISH), 1'234.56 (SWISS). */
	public java.text.DecimalFormatSymbols getDecimalFormatSymbols() {
		java.text.DecimalFormatSymbols symbols = java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT);
		symbols.setGroupingSeparator(groupingSeparator);
		symbols.setDecimalSeparator(decimalSeparator);
		return symbols;
	}

	public String getKey() {
		return name();
	}

	/** The format of that key (its name); GERMAN for an unknown or missing key. */
	public static UINumberFormat valueOf(Object key) {
		for (UINumberFormat f : values()) {
			if (f.name().equals(String.valueOf(key))) {
				return f;
			}
		}
		return GERMAN;
	}
}
