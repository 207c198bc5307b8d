// Stand-in for the maker's library com.calnolio.base: ShouldNeverHappenException with the members the project calls, values held in memory.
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
