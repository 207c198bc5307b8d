// Stand-in for the maker's library com.calnolio.lisa.security: a password as the user typed it.
package com.calnolio.lisa.security;

public class PasswordInput {

	private final char[] chars;

	public PasswordInput(char[] chars) {
		this.chars = chars.clone();
	}

	public char[] getChars() {
		return chars.clone();
	}
}
