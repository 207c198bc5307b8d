// Stand-in for the maker's library com.calnolio.document: LanguageTag, kept in memory.
package com.calnolio.document.locale;

public enum LanguageTag {
	BEAM_INFO;

	public static LanguageTag of(java.lang.String a0) {
		return null;
	}
}
