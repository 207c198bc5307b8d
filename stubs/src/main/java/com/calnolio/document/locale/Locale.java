// Stand-in for the maker's library com.calnolio.document: the locale of the document model (a language tag), registered per thread.
package com.calnolio.document.locale;

import java.util.Objects;
import java.util.function.Consumer;

public final class Locale {

	private static final ThreadLocal<Locale> CURRENT = new ThreadLocal<>();

	public final String languageTag;

	private Locale(String languageTag) {
		this.languageTag = Objects.requireNonNull(languageTag);
	}

	public static Locale of(String languageTag) {
		return new Locale(languageTag);
	}

	public String languageTag() {
		return languageTag;
	}

	/** Makes the locale the one of this thread; a null locale is reported to onError. */
	public static void registerToThread(Locale locale, Consumer<Exception> onError) {
		if (locale == null) {
			onError.accept(new IllegalArgumentException("no locale"));
			return;
		}
		CURRENT.set(locale);
	}

	/** The locale of this thread, or null. */
	public static Locale current() {
		return CURRENT.get();
	}

	/** The English text of a translatable value (its text form here). */
	public static String translate_en(Object text) {
		return text == null ? null : text.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Locale && languageTag.equals(((Locale) obj).languageTag);
	}

	@Override
	public int hashCode() {
		return languageTag.hashCode();
	}

	@Override
	public String toString() {
		return languageTag;
	}
}
