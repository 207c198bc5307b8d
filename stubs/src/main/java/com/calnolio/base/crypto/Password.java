// Stand-in for the maker's library com.calnolio.base: a password held as chars; its plain text is handed out in a wipeable array.
package com.calnolio.base.crypto;

public final class Password {

	private final char[] chars;

	private Password(char[] chars) {
		this.chars = chars;
	}

	public static Password of(String plainText) {
		return new Password(plainText == null ? new char[0] : plainText.toCharArray());
	}

	public static Password of(char[] plainText) {
		return new Password(plainText.clone());
	}

	public ClearableCharArray toPlainText() {
		return new ClearableCharArray(chars.clone());
	}

	@Override
	public String toString() {
		return "****";
	}
}
