// Stand-in for the maker's library ln.base_data: the languages the user interface offers.
package ln.base_data.locale;

import java.util.List;

public final class UILanguages {

	private static final List<LanguageTag> ALL = List.of(LanguageTag.de_DE, LanguageTag.of("en-US"), LanguageTag.of("fr-FR"));

	private UILanguages() {
	}

	public static List<LanguageTag> getAllLanguages() {
		return ALL;
	}

	/** Maps an old two-letter code (as "de") to its full tag. */
	public static LanguageTag convertLegacy(LanguageTag tag) {
		if (tag == null || tag.isNIL() || tag.stringValue().contains("-")) {
			return tag;
		}
		for (LanguageTag t : ALL) {
			if (t.getLocale().getLanguage().equals(tag.stringValue())) {
				return t;
			}
		}
		return tag;
	}
}
