// Stand-in for the maker's library com.calnolio.lisa.io: a server answered with an unexpected HTTP status or content; keeps the request and response concerned.
package com.calnolio.lisa.io;

import com.calnolio.lisa.web.shared.HTTPRequest;
import com.calnolio.lisa.web.shared.HTTPResponse;

import ln.base_data.Data;

public class HTTPSocketIOException extends SocketIOException {

	private final transient HTTPRequest request;
	private final transient HTTPResponse response;

	public HTTPSocketIOException(byte errorCode, Data<?> message, HTTPRequest request, HTTPResponse response) {
		super(errorCode, message);
		this.request = request;
		this.response = response;
	}

	public HTTPRequest getRequest() {
		return request;
	}

	public HTTPResponse getResponse() {
		return response;
	}
}
