// Stand-in for the maker's library com.calnolio.document: Locale with the members the project calls, values held in memory.
package com.calnolio.document.locale;

public class Locale {

	public static Object registerToThread(java.lang.Object a0, Object a1) {
		return null;
	}

	public static java.lang.String translate_en(Object a0) {
		return null;
	}

	public static void of(java.lang.String a0) {
	}
}
