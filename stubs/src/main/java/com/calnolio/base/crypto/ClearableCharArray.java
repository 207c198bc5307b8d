// Stand-in for the maker's library com.calnolio.base: a char array that is wiped when closed.
package com.calnolio.base.crypto;

import java.util.Arrays;

public final class ClearableCharArray implements AutoCloseable {

	private final char[] array;

	public ClearableCharArray(char[] array) {
		this.array = array;
	}

	public char[] array() {
		return array;
	}

	@Override
	public void close() {
		Arrays.fill(array, '\0');
	}
}
