// Stand-in for the maker's library com.calnolio.lisa.locale: the UI locales (language with its default formats).
package com.calnolio.lisa.locale;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.calnolio.lisa.locale.spi.UITranslationService;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public enum UILocale implements UITranslationService {
	German("de", "Deutsch", UILanguageTag.GERMAN, UINumberFormat.GERMAN, UIDateFormat.GERMAN, Locale.GERMANY),
	English_US("en", "English (US)", UILanguageTag.ENGLISH, UINumberFormat.ENGLISH, UIDateFormat.ENGLISH_US, Locale.US),
	English_GB("en_GB", "English (GB)", UILanguageTag.ENGLISH, UINumberFormat.ENGLISH, UIDateFormat.ENGLISH_GB, Locale.UK);

	private final String key;
	private final String name;
	private final UILanguageTag languageTag;
	private final UINumberFormat numberFormat;
	private final UIDateFormat dateFormat;
	private final Locale locale;

	UILocale(String key, String name, UILanguageTag languageTag, UINumberFormat numberFormat, UIDateFormat dateFormat, Locale locale) {
		this.key = key;
		this.name = name;
		this.languageTag = languageTag;
		this.numberFormat = numberFormat;
		this.dateFormat = dateFormat;
		this.locale = locale;
	}

	/** By key (e.g. "de", "en_GB") or constant name; null if unknown. */
	public static UILocale getUILocale(String key) {
		if (key == null) {
			return null;
		}
		for (UILocale l : values()) {
			if (l.key.equalsIgnoreCase(key) || l.name().equalsIgnoreCase(key) || l.locale.toLanguageTag().equalsIgnoreCase(key)) {
				return l;
			}
		}
		return null;
	}

	public static UILocale getUILocale(Object key) {
		return key == null ? null : getUILocale(key.toString());
	}

	public static UILocale getUILocale(String key, UILocale fallback) {
		UILocale l = getUILocale(key);
		return l == null ? fallback : l;
	}

	public static UILocale getUILocale(LanguageTag tag) {
		if (tag == null) {
			return null;
		}
		Locale loc = tag.getLocale();
		for (UILocale l : values()) {
			if (l.locale.equals(loc)) {
				return l;
			}
		}
		for (UILocale l : values()) {
			if (l.locale.getLanguage().equals(loc.getLanguage())) {
				return l;
			}
		}
		return null;
	}

	public static UILocale getDefaultUILocale() {
		return German;
	}

	public static List<UILocale> getChoosableUILocales() {
		return Arrays.asList(values());
	}

	@Override
	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	/** The BCP 47 tag of the language, e.g. "de-DE". */
	public String getDocumentLanguageTag() {
		return locale.toLanguageTag();
	}

	@Override
	public UILanguageTag getUILanguageTag() {
		return languageTag;
	}

	@Override
	public UINumberFormat getUINumberFormat() {
		return numberFormat;
	}

	@Override
	public UINegativeNumberFormat getUINegativeNumberFormat() {
		return UINegativeNumberFormat.LEADING_MINUS;
	}

	@Override
	public UIDateFormat getUIDateFormat() {
		return dateFormat;
	}

	@Override
	public DataFormatContext getDataFormatContext() {
		return new DataFormatContext(locale);
	}
}
