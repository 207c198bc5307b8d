// Stand-in for the maker's library com.calnolio.base: a sink of bytes (backed by a JDK stream).
package com.calnolio.base.io.bytes;

import java.io.IOException;
import java.io.OutputStream;

public class WByteTunnel implements AutoCloseable {

	private final OutputStream out;
	private final String name;

	public WByteTunnel(OutputStream out, String name) {
		this.out = out;
		this.name = name;
	}

	public String name() {
		return name;
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] bytes) throws IOException {
		out.write(bytes);
	}

	public void write(byte[] bytes, int offset, int length) throws IOException {
		out.write(bytes, offset, length);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public OutputStream asOutputStream() {
		return out;
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
