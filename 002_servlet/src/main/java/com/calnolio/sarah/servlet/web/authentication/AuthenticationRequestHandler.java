package com.calnolio.sarah.servlet.web.authentication;

import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.sarah.server.config.authentication.ExternalAuthenticationConfig;

/**
 * <p>
 * Handler for a type of authentication request.<br/>
 * How requests for the other types are handled plays no role here.<br/>
 * An implementation of a specific handler will return an {@link HTTPResponse}.
 * </p>
 */
@FunctionalInterface
public interface AuthenticationRequestHandler<T extends ExternalAuthenticationConfig> {

	/**
	 * Handle an authentication request with a handler specific to the external-authentication configuration subclass type.
	 * @param request the request to handle
	 * @param config configuration object for the type of authentication the request represents (subtype of superclass)
	 * @return HTTP response to return directly with the HTTP request as response
	 */
	HTTPResponse handle(AuthenticationRequest request, T config);

}
