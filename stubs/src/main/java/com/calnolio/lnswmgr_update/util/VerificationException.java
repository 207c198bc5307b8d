// Stand-in for the maker's library com.calnolio.lnswmgr_update: VerificationException with the members the project calls, values held in memory.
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
