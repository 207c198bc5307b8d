// Stand-in for the maker's library com.calnolio.lisa.web: produces the body of an HTTP message (as bytes, as a stream or written out) and its header fields.
package com.calnolio.lisa.web.shared;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.http.client.Request;

public interface HTTPMessageContentHandler {

	void fillHTTPHeader(HTTPHeader header);

	void fillRequestHeader(Request request);

	byte[] getContent();

	InputStream getContentStream() throws IOException;

	void write(OutputStream out) throws IOException;

	/** The body as a byte tunnel, read from {@link #getContentStream()}. */
	default RByteTunnel getContentTunnel() {
		try {
			return new RByteTunnel(getContentStream(), "content");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void close();

	String logContent();
}
