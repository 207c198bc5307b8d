// Stand-in for the maker's library com.calnolio.app_base: the exception ApiUnavailableException, with its message and cause.
package com.calnolio.app_base.context_provider;

public class ApiUnavailableException extends RuntimeException {

	public ApiUnavailableException(String message) {
		super(message);
	}

	public ApiUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApiUnavailableException(Class<?> api, String reason) {
		super(api.getName() + " is not available: " + reason);
	}

	public ApiUnavailableException(Class<?> api, Throwable cause) {
		super("API " + api.getName() + " unavailable: " + cause.getMessage(), cause);
	}

	public ApiUnavailableException(Throwable cause) {
		super(cause);
	}
}
