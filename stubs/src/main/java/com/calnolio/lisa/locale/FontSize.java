// Stand-in for the maker's library com.calnolio.lisa.locale: the UI font size a user chose, as percent of the standard size.
package com.calnolio.lisa.locale;

public enum FontSize {
	FONT_SIZE_90(90), FONT_SIZE_100(100), FONT_SIZE_110(110), FONT_SIZE_125(125), FONT_SIZE_150(150);

	private final int percent;

	FontSize(int percent) {
		this.percent = percent;
	}

	public String toPersistent() {
		return Integer.toString(percent);
	}

	/** By percent; the standard size if the text is empty or unknown. */
	public static FontSize fromPersistent(String value) {
		if (value != null) {
			for (FontSize f : values()) {
				if (f.toPersistent().equals(value.trim()) || f.name().equals(value.trim())) {
					return f;
				}
			}
		}
		return FONT_SIZE_100;
	}
}
