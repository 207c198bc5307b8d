// Stand-in for the maker's library com.calnolio.http_server: the answer of a servlet: status, header fields and a body writer.
package com.calnolio.http_server;

import java.nio.charset.StandardCharsets;

import com.calnolio.http.HttpStatus;
import com.calnolio.http.RHttpHeader;

public class HttpResponse {

	private final HttpStatus status;
	private final RHttpHeader header = new RHttpHeader();
	private HttpMessageContentHandler contentHandler;
	private boolean keepAliveConnection = true;

	private HttpResponse(HttpStatus status) {
		this.status = status;
	}

	public static HttpResponse of(HttpStatus status) {
		return new HttpResponse(status);
	}

	public static HttpResponse ok(HttpMessageContentHandler contentHandler) {
		return of(HttpStatus.OK).messageContentHandler(contentHandler);
	}

	public HttpStatus status() {
		return status;
	}

	public RHttpHeader getHttpHeader() {
		return header;
	}

	public HttpResponse appendHeaderValue(String name, String value) {
		header.appendValue(name, value);
		return this;
	}

	public HttpResponse messageContentHandler(HttpMessageContentHandler contentHandler) {
		this.contentHandler = contentHandler;
		return this;
	}

	public HttpMessageContentHandler messageContentHandler() {
		return contentHandler;
	}

	public void setContentTextPlain(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		appendHeaderValue("Content-Type", "text/plain; charset=UTF-8");
		contentHandler = tunnel -> tunnel.write(bytes);
	}

	public boolean isKeepAliveConnection() {
		return keepAliveConnection;
	}

	public void setKeepAliveConnection(boolean keepAliveConnection) {
		this.keepAliveConnection = keepAliveConnection;
	}
}
