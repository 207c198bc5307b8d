// Stand-in for the maker's library com.calnolio.singleinstance: the exception LockInterruptedException, with its message and cause.
package com.calnolio.singleinstance.lock;

public class LockInterruptedException extends RuntimeException {
	public LockInterruptedException() {
	}

	public LockInterruptedException(String message) {
		super(message);
	}

	public LockInterruptedException(String message, Throwable cause) {
		super(message, cause);
	}

	public LockInterruptedException(Throwable cause) {
		super(cause);
	}
}
