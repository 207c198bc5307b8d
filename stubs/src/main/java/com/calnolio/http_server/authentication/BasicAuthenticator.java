// Stand-in for the maker's library com.calnolio.http_server: checks HTTP basic authentication with a given check of user name and password.
package com.calnolio.http_server.authentication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.function.BiPredicate;

import com.calnolio.base.crypto.Password;
import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.HttpRequest;

public class BasicAuthenticator implements Authenticator {

	private final String realm;
	private final BiPredicate<String, Password> check;

	public BasicAuthenticator(String realm, BiPredicate<String, Password> check) {
		this.realm = realm;
		this.check = check;
	}

	@Override
	public AuthenticationResponse authenticate(HttpRequest request) {
		Optional<String> authorization = request.header().firstValue("Authorization");
		if (authorization.isPresent() && authorization.get().regionMatches(true, 0, "Basic ", 0, 6)) {
			String decoded = new String(Base64.getDecoder().decode(authorization.get().substring(6).trim()),
					StandardCharsets.UTF_8);
			int colon = decoded.indexOf(':');
			if (colon > 0 && check.test(decoded.substring(0, colon), Password.of(decoded.substring(colon + 1)))) {
				return AuthenticationResponse.GRANTED;
			}
		}
		return AuthenticationResponse.deny(HttpStatus.UNAUTHORIZED,
				response -> response.appendHeaderValue("WWW-Authenticate", "Basic realm=\"" + realm + "\""));
	}
}
