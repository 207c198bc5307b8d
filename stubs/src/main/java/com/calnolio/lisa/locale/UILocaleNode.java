// Stand-in for the maker's library com.calnolio.lisa.locale: a UI language as a choosable node (its locale key and name).
package com.calnolio.lisa.locale;

public class UILocaleNode {

	private final UILanguageTag languageTag;

	public UILocaleNode(UILanguageTag languageTag) {
		this.languageTag = languageTag;
	}

	public UILanguageTag getLanguageTag() {
		return languageTag;
	}

	public String getUILocaleKey() {
		return languageTag.getUILocale().getKey();
	}

	@Override
	public String toString() {
		return languageTag.getUILocale().getName();
	}
}
