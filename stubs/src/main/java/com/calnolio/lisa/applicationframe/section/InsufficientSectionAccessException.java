// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section;

public class InsufficientSectionAccessException extends Exception {

	public InsufficientSectionAccessException() {
	}

	public InsufficientSectionAccessException(String message) {
		super(message);
	}

	public InsufficientSectionAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public InsufficientSectionAccessException(Throwable cause) {
		super(cause);
	}
}
