// Stand-in for the maker's library com.calnolio.lisa.locale: the languages the user interface can be shown in.
package com.calnolio.lisa.locale;

public enum UILanguageTag {
	GERMAN("de"), ENGLISH("en");

	private final String tag;

	UILanguageTag(String tag) {
		this.tag = tag;
	}

	/** The UI locale of this language. */
	public UILocale getUILocale() {
		return this == GERMAN ? UILocale.German : UILocale.English_US;
	}

	/** By constant name or language tag; null if unknown. */
	public static UILanguageTag getByString(String value) {
		if (value == null) {
			return null;
		}
		for (UILanguageTag t : values()) {
			if (t.name().equalsIgnoreCase(value) || t.tag.equalsIgnoreCase(value)) {
				return t;
			}
		}
		return null;
	}
}
