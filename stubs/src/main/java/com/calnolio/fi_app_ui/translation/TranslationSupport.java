// Stand-in for the maker's library com.calnolio.fi_app_ui: translations of an app's texts (a plain stand-in of the app platform): it has no catalogue, so a text stays English; keeps the locale it is told.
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
