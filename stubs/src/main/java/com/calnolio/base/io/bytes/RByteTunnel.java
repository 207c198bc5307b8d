// Stand-in for the maker's library com.calnolio.base: a source of bytes that is read once from start to end (backed by a JDK stream).
package com.calnolio.base.io.bytes;

import java.io.IOException;
import java.io.InputStream;

public class RByteTunnel implements AutoCloseable {

	private final InputStream in;
	private final String name;

	public RByteTunnel(InputStream in, String name) {
		this.in = in;
		this.name = name;
	}

	public String name() {
		return name;
	}

	/** The next byte (0-255), or -1 at the end. */
	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		return in.read(buffer, offset, length);
	}

	public byte[] readRemaining() throws IOException {
		return in.readAllBytes();
	}

	public long transferRemaining(WByteTunnel target) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		for (int n; (n = in.read(buffer)) > 0;) {
			target.write(buffer, 0, n);
			total += n;
		}
		return total;
	}

	public InputStream asInputStream() {
		return in;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
