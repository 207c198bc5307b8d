// Stand-in for the maker's library com.calnolio.lnswmgr_update: the exception VerificationException, with its message and cause.
package com.calnolio.lnswmgr_update.util;

public class VerificationException extends RuntimeException {

	public VerificationException(String message) {
		super(message);
	}

	public VerificationException(Throwable cause) {
		super(cause);
	}
}
