// Stand-in for the maker's library com.calnolio.user: the character categories of the password rules, which the rules' list names and a password must draw on.
package com.calnolio.user.shared.datamodel;

public enum CharacterCategory {
	UPPER_CASE_LETTERS("Großbuchstaben"),
	LOWER_CASE_LETTERS("Kleinbuchstaben"),
	DIGITS("Ziffern"),
	SPECIAL_CHARACTERS("Sonderzeichen");

	private final String displayName;

	CharacterCategory(String displayName) {
		this.displayName = displayName;
	}

	/** The German name, as the rules' list shows it. */
	@Override
	public String toString() {
		return displayName;
	}
}
