// Stand-in for the maker's library com.calnolio.singleinstance: the exception LockTimeoutException, with its message and cause.
package com.calnolio.singleinstance.lock;

public class LockTimeoutException extends RuntimeException {
	public LockTimeoutException() {
	}

	public LockTimeoutException(String message) {
		super(message);
	}

	public LockTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public LockTimeoutException(Throwable cause) {
		super(cause);
	}
}
