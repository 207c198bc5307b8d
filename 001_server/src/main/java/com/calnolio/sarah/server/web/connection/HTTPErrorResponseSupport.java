/*
 * Maps authentication failures and other error conditions onto an ErrorType, then writes the
 * matching HTTP status line and headers into a response. Callers pick the factory for their
 * request channel, so one authentication error type can become different kinds for action, job or
 * XMLA requests. updateHTTPResponse only sets the status and headers. The wrapped exception is
 * consulted only in the 503 case, where it may add headers.
 */
package com.calnolio.sarah.server.web.connection;

import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.config.authentication.AuthenticationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class HTTPErrorResponseSupport {

	/**
	 * Error kinds that updateHTTPResponse turns into status codes. The two 401 kinds differ only
	 * in whether a Kerberos Negotiate challenge may be offered alongside Basic.
	 */
	public static enum ErrorType {
		INTERNAL,
		UNAUTHORIZED,
		UNAUTHORIZED_SUPPORT_KERBEROS,
		NOT_FOUND,
		ERROR_BODY,
		ACCESS_DENIED,
		BAD_REQUEST,
		UNAVAILABLE,
	}

	private final ErrorType	errorType;

	/**
	 * May be null, and is read only when the kind is UNAVAILABLE.
	 */
	private final Exception	exception;

	public static HTTPErrorResponseSupport createByActionRequest(final LNAuthenticateException e) {
		// A null error type yields INTERNAL before the switch runs, because switching on null
		// would throw. Only this factory maps SERVER_NOT_RUNNING to UNAVAILABLE; the job and XMLA
		// factories send it to their defaults.
		return new HTTPErrorResponseSupport(e.getErrorType() == null ? ErrorType.INTERNAL : switch (e.getErrorType()) {
			case BASE_64_FORMAT_EXCEPTION: yield ErrorType.INTERNAL;
			case NO_PASSWORD: yield ErrorType.UNAUTHORIZED_SUPPORT_KERBEROS;
			case WRONG_CHARACTER_EXCEPTION: yield ErrorType.INTERNAL;
			case USER_NAME_MISSING: yield ErrorType.UNAUTHORIZED_SUPPORT_KERBEROS;
			case INVALID_URL: yield ErrorType.NOT_FOUND;
			case UNSUPPORTED_NTLM_METHOD: yield ErrorType.UNAUTHORIZED;
			case INVALID_USER_OR_PASSWORD: yield ErrorType.UNAUTHORIZED_SUPPORT_KERBEROS;
			case INVALID_USER: yield ErrorType.UNAUTHORIZED_SUPPORT_KERBEROS;
			case UNKNOWN_AUTHORISATION_TYPE: yield ErrorType.INTERNAL;
			case PASSWORD_EXPIRED: yield ErrorType.ACCESS_DENIED;
			case ACCESS_DENIED: yield ErrorType.ACCESS_DENIED;
			case SERVER_NOT_RUNNING: yield ErrorType.UNAVAILABLE;
			default: yield ErrorType.INTERNAL; }, e);
	}

	public static HTTPErrorResponseSupport createByJobRequest(final LNAuthenticateException e) {
		// Same as the action mapping, except that credential failures give plain UNAUTHORIZED, so
		// job clients are never offered Negotiate. For example, NO_PASSWORD yields a 401 with only
		// a Basic challenge.
		return new HTTPErrorResponseSupport(e.getErrorType() == null ? ErrorType.INTERNAL : switch (e.getErrorType()) {
			case BASE_64_FORMAT_EXCEPTION: yield ErrorType.INTERNAL;
			case NO_PASSWORD: yield ErrorType.UNAUTHORIZED;
			case WRONG_CHARACTER_EXCEPTION: yield ErrorType.INTERNAL;
			case USER_NAME_MISSING: yield ErrorType.UNAUTHORIZED;
			case INVALID_URL: yield ErrorType.NOT_FOUND;
			case UNSUPPORTED_NTLM_METHOD: yield ErrorType.UNAUTHORIZED;
			case INVALID_USER_OR_PASSWORD: yield ErrorType.UNAUTHORIZED;
			case INVALID_USER: yield ErrorType.UNAUTHORIZED;
			case ACCESS_DENIED: yield ErrorType.ACCESS_DENIED;
			case PASSWORD_EXPIRED: yield ErrorType.ACCESS_DENIED;
			case UNKNOWN_AUTHORISATION_TYPE: yield ErrorType.INTERNAL;
			default: yield ErrorType.INTERNAL; }, e);
	}

	public static HTTPErrorResponseSupport createByXMLARequest(final LNAuthenticateException e) {
		// Unlike the other factories, unmatched types such as INVALID_USER fall through to
		// UNAUTHORIZED_SUPPORT_KERBEROS rather than INTERNAL. INVALID_URL,
		// INVALID_USER_OR_PASSWORD and PASSWORD_EXPIRED become INTERNAL here.
		return new HTTPErrorResponseSupport(e.getErrorType() == null ? ErrorType.INTERNAL : switch (e.getErrorType()) {
			case BASE_64_FORMAT_EXCEPTION: yield ErrorType.INTERNAL;
			case NO_PASSWORD: yield ErrorType.UNAUTHORIZED_SUPPORT_KERBEROS;
			case WRONG_CHARACTER_EXCEPTION: yield ErrorType.INTERNAL;
			case USER_NAME_MISSING: yield ErrorType.UNAUTHORIZED_SUPPORT_KERBEROS;
			case INVALID_URL: yield ErrorType.INTERNAL;
			case UNSUPPORTED_NTLM_METHOD: yield ErrorType.UNAUTHORIZED;
			case INVALID_USER_OR_PASSWORD: yield ErrorType.INTERNAL;
			case ACCESS_DENIED: yield ErrorType.ACCESS_DENIED;
			case PASSWORD_EXPIRED: yield ErrorType.INTERNAL;
			case INVALID_AUTHENTICATION_METHOD: yield ErrorType.UNAUTHORIZED;
			case TOO_MANY_USERS_LOGGED_IN: yield ErrorType.INTERNAL;
			default: yield ErrorType.UNAUTHORIZED_SUPPORT_KERBEROS; }, e);
	}

	public static HTTPErrorResponseSupport createForInternalError() {
		return new HTTPErrorResponseSupport(ErrorType.INTERNAL, null);
	}

	public static HTTPErrorResponseSupport createForErrorBody() {
		return new HTTPErrorResponseSupport(ErrorType.ERROR_BODY, null);
	}

	public HTTPErrorResponseSupport(final ErrorType errorType, @Nullable final Exception exception) {
		this.errorType = errorType;
		this.exception = exception;
	}

	public void updateHTTPResponse(final HTTPResponse httpResponse) {
		switch (errorType) {
			case NOT_FOUND:
				httpResponse.setStatusCode("404 Not Found");
				break;
			case UNAUTHORIZED:
				httpResponse.setStatusCode("401 Unauthorized");
				httpResponse.getHTTPHeader().add("WWW-Authenticate", "Basic realm=\"CalnoLio.Financial OLAP Server\"");
				break;
			case INTERNAL:
				httpResponse.setStatusCode("500 Internal Server Error");
				break;
			case ACCESS_DENIED:
				httpResponse.setStatusCode("403 Forbidden");
				break;
			case UNAUTHORIZED_SUPPORT_KERBEROS:
				httpResponse.setStatusCode("401 Unauthorized");
				// Negotiate is added before Basic only when external authentication is enabled and
				// its type is Kerberos, so the client then gets both challenges. Otherwise only
				// Basic is sent.
				final AuthenticationConfig authenticationConfig = ServerConfig.getInstance().getAuthenticationConfig();
				if (authenticationConfig.useExternalAuthentication()) {
					if (authenticationConfig.getExternalAuthenticationConfig()
					                        .getType() == ExternalAuthenticationType.KERBEROS) {
						httpResponse.getHTTPHeader().add("WWW-Authenticate", "Negotiate");
					}
				}
				httpResponse.getHTTPHeader().add("WWW-Authenticate", "Basic realm=\"CalnoLio.Financial OLAP Server\"");
				break;
			case ERROR_BODY:
				// ERROR_BODY reports success in the status line; nothing else is set here.
				httpResponse.setStatusCode("200 OK");
				break;
			case BAD_REQUEST:
				httpResponse.setStatusCode("400 Bad Request");
				break;
			case UNAVAILABLE:
				httpResponse.setStatusCode("503 Service Unavailable");

				// Headers carried by the authentication exception are copied with set, replacing
				// any same-named header already present. A null map or a different exception type
				// adds nothing.
				if (exception instanceof LNAuthenticateException authenticateException) {
					final Map<String, String> additionalHeaders = authenticateException.getAdditionalHeaders();
					if (additionalHeaders != null) {

						additionalHeaders.forEach((name, value) -> httpResponse.getHTTPHeader().set(name, value));
					}
				}

				break;
			default:
				break;
		}
	}

}
