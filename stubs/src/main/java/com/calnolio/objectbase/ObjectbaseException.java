// Stand-in for the maker's library com.calnolio.objectbase: the exception ObjectbaseException, with its message and cause.
package com.calnolio.objectbase;

public class ObjectbaseException extends RuntimeException {

	public ObjectbaseException(String message) {
		super(message);
	}

	public ObjectbaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public ObjectbaseException(Throwable cause) {
		super(cause);
	}
}
