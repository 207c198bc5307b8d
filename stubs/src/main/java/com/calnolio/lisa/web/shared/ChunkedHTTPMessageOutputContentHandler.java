// Stand-in for the maker's library com.calnolio.lisa.web: an HTTP body produced while it is written (chunked transfer).
package com.calnolio.lisa.web.shared;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import com.calnolio.http.client.Request;

public class ChunkedHTTPMessageOutputContentHandler implements HTTPMessageContentHandler {

	/** Writes the body to the stream. */
	@FunctionalInterface
	public interface ContentWriter {
		void write(OutputStream out) throws IOException;
	}

	private final ContentWriter writer;

	public ChunkedHTTPMessageOutputContentHandler(ContentWriter writer) {
		this.writer = writer;
	}

	/** The writer runs for the request of the given context. */
	public ChunkedHTTPMessageOutputContentHandler(ContentWriter writer, HTTPExecutionContext context) {
		this(writer);
	}

	@Override
	public void fillHTTPHeader(HTTPHeader header) {
		header.set("Transfer-Encoding", "chunked");
	}

	@Override
	public void fillRequestHeader(Request request) {
	}

	@Override
	public byte[] getContent() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			writer.write(buf);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return buf.toByteArray();
	}

	@Override
	public InputStream getContentStream() {
		return new ByteArrayInputStream(getContent());
	}

	@Override
	public void write(OutputStream out) throws IOException {
		writer.write(out);
	}

	@Override
	public void close() {
	}

	@Override
	public String logContent() {
		return "[chunked content]";
	}
}
