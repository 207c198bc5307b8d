// Stand-in for the maker's library com.calnolio.fi_app_ui: TranslationSupport with the members the project calls, values held in memory.
package com.calnolio.fi_app_ui.translation;

public class TranslationSupport {

	private volatile com.calnolio.document.locale.Locale locale;

	/** The text in the language of the tag; this stand-in has no catalogue, so the English text stays. */
	public static String translate_en(String englishText, String languageTag) {
		return englishText;
	}

	public void localeChanged(com.calnolio.document.locale.Locale locale) {
		this.locale = locale;
	}
}
