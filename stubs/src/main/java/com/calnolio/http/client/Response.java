// Stand-in for the maker's library com.calnolio.http: the answer to an HTTP client request: status, header fields, body.
package com.calnolio.http.client;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.http.HttpStatus;
import com.calnolio.http.RHttpHeader;

public class Response implements AutoCloseable {

	private final HttpStatus status;
	private final RHttpHeader header;
	private final byte[] body;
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

	public RByteTunnel body() {
		return new RByteTunnel(new ByteArrayInputStream(body), "response body");
	}

	public byte[] bodyAsBytes() {
		return body.clone();
	}

	public String bodyAsString(Charset charset) {
		return new String(body, charset);
	}

	@Override
	public void close() {
	}


	/** The URI the answer came from, after redirects. */
	public java.net.URI uri() {
		return uri;
	}
}
