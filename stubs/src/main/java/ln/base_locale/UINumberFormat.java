// Stand-in for the maker's library ln.base_locale: how numbers are shown (German, English or Swiss separators), by key.
package ln.base_locale;

public enum UINumberFormat {
	GERMAN, ENGLISH, SWISS;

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
