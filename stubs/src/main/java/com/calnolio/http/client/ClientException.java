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
			return new ClientException(Reason.REQUEST_TIMEOUT, messageOf(failure, "Zeitüberschreitung der Anfrage"), failure);
		}
		if (failure instanceof javax.net.ssl.SSLException) {
			return new ClientException(Reason.CERTIFICATE_ERROR, messageOf(failure, "Fehler im Zertifikat des Servers"), failure);
		}
		if (failure instanceof java.net.ConnectException) {
			return new ClientException(Reason.CONNECT_FAILED, messageOf(failure, "Keine Verbindung zum Server möglich"), failure);
		}
		return new ClientException(Reason.OTHER, String.valueOf(failure), failure);
	}

	/** The failure's own message; the JDK's client often gives none, then the text with the kind of its innermost cause. */
	private static String messageOf(Throwable failure, String text) {
		Throwable root = failure;
		while (root.getCause() != null) {
			root = root.getCause();
		}
		return failure.getMessage() != null ? failure.getMessage() : text + " (" + root.getClass().getSimpleName() + ")";
	}

	public Reason getReason() {
		return reason;
	}
}
