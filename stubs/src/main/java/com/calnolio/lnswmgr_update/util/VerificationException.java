// Stand-in for the maker's library com.calnolio.lnswmgr_update: the exception VerificationException, with its message and cause.
package com.calnolio.lnswmgr_update.util;

public class VerificationException extends RuntimeException {
	public VerificationException() {
	}

	public VerificationException(String message) {
		super(message);
	}

	public VerificationException(String message, Throwable cause) {
		super(message, cause);
	}

	public VerificationException(Throwable cause) {
		super(cause);
	}
}
