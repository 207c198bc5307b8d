// Stand-in for the maker's library com.calnolio.lisa.util: the user cancelled a running operation.
package com.calnolio.lisa.util.interrupt;

public class UserAbortedException extends Exception {

	/** The unchecked form, for code paths that cannot declare the checked one. */
	public static class UserAbortedRuntimeException extends RuntimeException {

		public UserAbortedRuntimeException(UserAbortedException cause) {
			super(cause);
		}

		public UserAbortedException getUserAbortedException() {
			return (UserAbortedException) getCause();
		}
	}

	public UserAbortedException() {
		super("Aborted by the user");
	}

	public void throwRuntimeException() {
		throw new UserAbortedRuntimeException(this);
	}
}
