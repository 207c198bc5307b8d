// Stand-in for the maker's library com.calnolio.document: LanguageTag with the members the project calls, values held in memory.
package com.calnolio.document.locale;

public enum LanguageTag {
	BEAM_INFO;

	public static LanguageTag of(java.lang.String a0) {
		return null;
	}
}
