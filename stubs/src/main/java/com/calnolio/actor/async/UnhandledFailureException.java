// Stand-in for the maker's library com.calnolio.actor: the exception UnhandledFailureException, with its message and cause.
package com.calnolio.actor.async;

public class UnhandledFailureException extends RuntimeException {

	public UnhandledFailureException(String message) {
		super(message);
	}

	public UnhandledFailureException(Throwable cause) {
		super(cause);
	}
}
