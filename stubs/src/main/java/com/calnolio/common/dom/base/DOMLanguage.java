// Stand-in for the maker's library com.calnolio.common: a language of the texts of a DOM (its id, e.g. "de").
package com.calnolio.common.dom.base;

public final class DOMLanguage {

	public static final DOMLanguage GERMAN = new DOMLanguage("de");

	private final String id;

	public DOMLanguage(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
