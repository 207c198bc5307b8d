// Stand-in for the maker's library com.calnolio.actor: why an asynchronous operation failed (a reason and a message).
package com.calnolio.actor.async;

import java.io.Serializable;

public final class Failure implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The kinds of failure. */
	public enum BasicReason {
		BAD_REQUEST, NOT_FOUND, ABORTED, TIMEOUT, INTERNAL_ERROR
	}

	private final BasicReason reason;
	private final String message;
	private final Throwable cause;

	private Failure(BasicReason reason, String message, Throwable cause) {
		this.reason = reason;
		this.message = message;
		this.cause = cause;
	}

	public static Failure ofReason(BasicReason reason, String message) {
		return new Failure(reason, message, null);
	}

	public static Failure badRequest(String message) {
		return ofReason(BasicReason.BAD_REQUEST, message);
	}

	public static Failure of(Throwable cause) {
		return new Failure(BasicReason.INTERNAL_ERROR, String.valueOf(cause), cause);
	}

	public BasicReason reason() {
		return reason;
	}

	public String message() {
		return message;
	}

	public Throwable cause() {
		return cause;
	}

	@Override
	public String toString() {
		return reason + ": " + message;
	}
}
