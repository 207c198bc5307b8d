// Stand-in for the maker's library com.calnolio.base: a byte array with secret content that is overwritten with zeros on close.
package com.calnolio.base.crypto;

import java.util.Arrays;

public class ClearableByteArray implements AutoCloseable {

	private final byte[] bytes;

	public ClearableByteArray(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] array() {
		return bytes;
	}

	@Override
	public void close() {
		Arrays.fill(bytes, (byte) 0);
	}
}
