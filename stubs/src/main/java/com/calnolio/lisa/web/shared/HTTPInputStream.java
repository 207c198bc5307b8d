// Stand-in for the maker's library com.calnolio.lisa.web: an input stream of an HTTP message that can also read CRLF-terminated lines.
package com.calnolio.lisa.web.shared;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class HTTPInputStream extends FilterInputStream {

	public HTTPInputStream(InputStream in) {
		super(in);
	}

	/** Reads one line (UTF-8) without its line end; null at the end of the stream. */
	public String readLine() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		boolean any = false;
		while ((c = read()) >= 0) {
			any = true;
			if (c == '\n') {
				break;
			}
			buf.write(c);
		}
		if (!any) {
			return null;
		}
		String line = buf.toString(StandardCharsets.UTF_8);
		return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
	}
}
