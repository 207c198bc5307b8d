// Stand-in for the maker's library com.calnolio.lnswmgr_update: VerificationException, kept in memory.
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
