// Stand-in for the maker's library com.calnolio.http: the answer to an HTTP client request: status, header fields, body (read as it arrives, or held in memory once read whole).
package com.calnolio.http.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.http.HttpStatus;
import com.calnolio.http.RHttpHeader;

public class Response implements AutoCloseable {

	private final HttpStatus status;
	private final RHttpHeader header;
	private byte[] body;
	/** The body still to be read, or null once it is held in memory. */
	private InputStream stream;
	private final java.net.URI uri;

	public Response(HttpStatus status, RHttpHeader header, byte[] body) {
		this(status, header, body, null);
	}

	/** uri: where the answer came from (after redirects). */
	public Response(HttpStatus status, RHttpHeader header, byte[] body, java.net.URI uri) {
		this.status = status;
		this.header = header;
		this.body = body;
		this.uri = uri;
	}

	public HttpStatus status() {
		return status;
	}

	public RHttpHeader header() {
		return header;
	}

	public RHttpHeader httpHeader() {
		return header;
	}

	/** A body read as it arrives. */
	Response(HttpStatus status, RHttpHeader header, InputStream stream, java.net.URI uri) {
		this(status, header, (byte[]) null, uri);
		this.stream = stream;
	}

	/** The body as it arrives (what is left of it, if read before), or from memory once read whole. */
	public synchronized RByteTunnel body() {
		return new RByteTunnel(stream != null ? stream : new ByteArrayInputStream(bytes()), "response body");
	}

	public byte[] bodyAsBytes() {
		return bytes().clone();
	}

	public String bodyAsString(Charset charset) {
		return new String(bytes(), charset);
	}

	private synchronized byte[] bytes() {
		if (stream != null) {
			try (InputStream in = stream) {
				body = in.readAllBytes();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} finally {
				stream = null;
			}
		}
		return body;
	}

	@Override
	public synchronized void close() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// the connection is dropped anyway
			}
		}
	}


	/** The URI the answer came from, after redirects. */
	public java.net.URI uri() {
		return uri;
	}
}
