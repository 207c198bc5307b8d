// Stand-in for the maker's library com.calnolio.lisa.util: a word with its spellings in several languages; matches any of them.
package com.calnolio.lisa.util;

import java.util.Arrays;
import java.util.List;

public class Token implements java.io.Serializable {

	private final List<String> spellings;

	public Token(String... spellings) {
		this.spellings = Arrays.asList(spellings.clone());
	}

	/** True if the text equals one of the spellings (ignoring case and surrounding blanks). */
	public boolean contains(String text) {
		if (text == null) {
			return false;
		}
		String t = text.trim();
		return spellings.stream().anyMatch(s -> s.equalsIgnoreCase(t));
	}

	@Override
	public String toString() {
		return spellings.isEmpty() ? "" : spellings.get(0);
	}
}
