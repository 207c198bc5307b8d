// Stand-in for the maker's library com.calnolio.identifiable: IdentifiableNotFoundException, kept in memory.
package com.calnolio.identifiable.server.modelaccess;

public class IdentifiableNotFoundException extends Exception {
	public IdentifiableNotFoundException() {
	}

	public IdentifiableNotFoundException(String message) {
		super(message);
	}

	public IdentifiableNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public IdentifiableNotFoundException(Throwable cause) {
		super(cause);
	}

	public java.lang.Throwable getRuntimeException() {
		return null;
	}
}
