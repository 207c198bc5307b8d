// Stand-in for the maker's library com.calnolio.base: a source of records read in sequence from an underlying byte tunnel, which it closes.
package com.calnolio.base.io.sequence;

import java.io.IOException;

import com.calnolio.base.io.bytes.RByteTunnel;

public class RSequenceTunnel implements AutoCloseable {

	private final RByteTunnel bytes;

	public RSequenceTunnel(RByteTunnel bytes) {
		this.bytes = bytes;
	}

	@Override
	public void close() throws IOException {
		bytes.close();
	}
}
