// Stand-in for the maker's library com.calnolio.lisa.web: a key store cannot be read or its certificate chain is not valid.
package com.calnolio.lisa.web.shared;

public class LNKeyStoreNotValidException extends Exception {

	public LNKeyStoreNotValidException(String message) {
		super(message);
	}

	public LNKeyStoreNotValidException(String message, Throwable cause) {
		super(message, cause);
	}
}
