// Stand-in for the maker's library com.calnolio.base: a source of records read in sequence from an underlying byte tunnel, which it closes.
package com.calnolio.base.io.sequence;

import java.io.IOException;

import com.calnolio.base.io.bytes.RByteTunnel;

public class RSequenceTunnel implements AutoCloseable {

	private final RByteTunnel bytes;

	public RSequenceTunnel(RByteTunnel bytes) {
		this.bytes = bytes;
	}

	/** The bytes not read yet. */
	public byte[] readRemaining() throws IOException {
		return bytes.readRemaining();
	}

	@Override
	public void close() throws IOException {
		bytes.close();
	}
}
