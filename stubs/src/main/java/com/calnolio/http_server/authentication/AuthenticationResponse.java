// Stand-in for the maker's library com.calnolio.http_server: the outcome of checking a request: granted, or denied with a status.
package com.calnolio.http_server.authentication;

import java.util.function.Function;

import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.HttpResponse;

public final class AuthenticationResponse {

	public static final AuthenticationResponse GRANTED = new AuthenticationResponse(null, Function.identity());

	private final HttpStatus deniedStatus;
	private final Function<HttpResponse, HttpResponse> responseDecorator;

	private AuthenticationResponse(HttpStatus deniedStatus, Function<HttpResponse, HttpResponse> responseDecorator) {
		this.deniedStatus = deniedStatus;
		this.responseDecorator = responseDecorator;
	}

	/** Denies with the status; the function may add header fields (e.g. a challenge) to the answer. */
	public static AuthenticationResponse deny(HttpStatus status, Function<HttpResponse, HttpResponse> responseDecorator) {
		return new AuthenticationResponse(status, responseDecorator);
	}

	public boolean isGranted() {
		return deniedStatus == null;
	}

	/** The answer sent for a denied request. */
	public HttpResponse createDenialResponse() {
		return responseDecorator.apply(HttpResponse.of(deniedStatus));
	}
}
