// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: the user may not open a section; unchecked, as callers let it pass from methods that do not declare it.
package com.calnolio.lisa.applicationframe.section;

public class InsufficientSectionAccessException extends RuntimeException {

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
