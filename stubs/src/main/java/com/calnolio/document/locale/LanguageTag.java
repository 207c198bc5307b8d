// Stand-in for the maker's library com.calnolio.document: an IETF language tag such as de-DE, as a value of the actor runtime.
package com.calnolio.document.locale;

import java.util.Locale;

public final class LanguageTag implements java.io.Serializable {

	/** The type info under which a language tag is carried as a property of an avatar. */
	public static final BeamInfo BEAM_INFO = new BeamInfo();

	private final String value;

	private LanguageTag(String value) {
		this.value = value;
	}

	/** The tag of the text ("de_DE" or "de-DE"); an empty text gives the empty tag. */
	public static LanguageTag of(String tag) {
		return new LanguageTag(tag == null || tag.isEmpty() ? "" : Locale.forLanguageTag(tag.replace('_', '-')).toLanguageTag());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LanguageTag && value.equals(((LanguageTag) o).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	/** The type info of language tags. */
	public static final class BeamInfo implements java.io.Serializable {
	}
}
