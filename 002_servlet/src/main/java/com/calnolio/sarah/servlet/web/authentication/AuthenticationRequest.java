package com.calnolio.sarah.servlet.web.authentication;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.AccessRequest;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

/**
 * <p>
 * Base class for external authentication access requests.<br/>
 * These requests receive the HTTP request and a client name.
 * </p>
 */
public abstract class AuthenticationRequest implements AccessRequest {

	/**
	 * The raw request and client name are kept unchanged; type() decides which handler and config
	 * the servlet pairs with it.
	 */
	private final HttpRequest request;
	private final String clientName;

	/**
	 * Create the request with the received HTTP request and a client name.
	 */
	public AuthenticationRequest(HttpRequest request, String clientName) {
		this.request = request;
		this.clientName = clientName;
	}

	@Override
	public boolean isSuppressHTTPMonitoring() {
		// Authentication requests always take part in HTTP monitoring.
		return false;
	}

	/**
	 * @return the type of authentication a request represents.<br/>
	 * Implementation classes always are specific to a type.
	 */
	public abstract ExternalAuthenticationType type();

	public HttpRequest getRequest() {
		return request;
	}

	public String getClientName() {
		return clientName;
	}

}
