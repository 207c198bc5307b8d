// Stand-in for the maker's library com.calnolio.http_server: checks a request before its servlet runs.
package com.calnolio.http_server.authentication;

import com.calnolio.http_server.HttpRequest;

@FunctionalInterface
public interface Authenticator {

	AuthenticationResponse authenticate(HttpRequest request);

	/** Lets every request pass. */
	static Authenticator grant() {
		return request -> AuthenticationResponse.GRANTED;
	}
}
