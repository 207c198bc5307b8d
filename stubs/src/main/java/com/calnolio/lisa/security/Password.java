// Stand-in for the maker's library com.calnolio.lisa.security: a password held as characters.
package com.calnolio.lisa.security;

import com.calnolio.base.crypto.ClearableCharArray;

public class Password implements java.io.Serializable {

	private final char[] chars;

	public Password(char[] chars) {
		this.chars = chars == null ? new char[0] : chars.clone();
	}

	/** The characters in a holder that clears them when closed. */
	public ClearableCharArray toPlainText() {
		return new ClearableCharArray(chars.clone());
	}

	public char[] getChars() {
		return chars.clone();
	}
}
