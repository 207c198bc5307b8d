// Stand-in for the maker's library com.calnolio.http: a failed HTTP client request, with the reason of the failure.
package com.calnolio.http.client;

public class ClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Why a request failed. */
	public enum Reason {
		CONNECT_FAILED, REQUEST_TIMEOUT, AUTHENTICATION_FAILED, CERTIFICATE_ERROR, LICENSE_NOT_FOUND, POSSIBLE_FRAUD, OTHER
	}

	private final Reason reason;

	public ClientException(Reason reason, String message) {
		super(message);
		this.reason = reason;
	}

	public ClientException(Reason reason, String message, Throwable cause) {
		super(message, cause);
		this.reason = reason;
	}

	public ClientException(String message) {
		this(Reason.OTHER, message);
	}

	public ClientException(String message, Throwable cause) {
		this(Reason.OTHER, message, cause);
	}

	public ClientException(Throwable cause) {
		this(Reason.OTHER, String.valueOf(cause), cause);
	}

	/** The failure of a request as a client exception, its reason taken from the kind of failure. */
	public static ClientException requestFailed(Throwable failure) {
		while (failure instanceof java.util.concurrent.CompletionException && failure.getCause() != null) {
			failure = failure.getCause();
		}
		if (failure instanceof ClientException) {
			return (ClientException) failure;
		}
		if (failure instanceof java.net.http.HttpTimeoutException) {
			return new ClientException(Reason.REQUEST_TIMEOUT, String.valueOf(failure.getMessage()), failure);
		}
		if (failure instanceof javax.net.ssl.SSLException) {
			return new ClientException(Reason.CERTIFICATE_ERROR, String.valueOf(failure.getMessage()), failure);
		}
		if (failure instanceof java.net.ConnectException) {
			return new ClientException(Reason.CONNECT_FAILED, String.valueOf(failure.getMessage()), failure);
		}
		return new ClientException(Reason.OTHER, String.valueOf(failure), failure);
	}

	public Reason getReason() {
		return reason;
	}
}
