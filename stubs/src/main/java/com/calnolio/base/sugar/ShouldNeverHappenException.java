// Stand-in for the maker's library com.calnolio.base: the exception ShouldNeverHappenException, with its message and cause.
package com.calnolio.base.sugar;

public class ShouldNeverHappenException extends RuntimeException {
	public ShouldNeverHappenException() {
	}

	public ShouldNeverHappenException(String message) {
		super(message);
	}

	public ShouldNeverHappenException(String message, Throwable cause) {
		super(message, cause);
	}

	public ShouldNeverHappenException(Throwable cause) {
		super(cause);
	}
}
