// Stand-in for the maker's library com.calnolio.lisa.web: the output stream an HTTP message is written to (lines end with CRLF).
package com.calnolio.lisa.web.shared;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class HTTPOutputStream extends FilterOutputStream {

	public HTTPOutputStream(OutputStream out) {
		super(out);
	}

	public void writeLine(String line) throws IOException {
		write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
}
