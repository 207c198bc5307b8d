// Stand-in for the maker's library com.calnolio.lisa.util: data to import is not valid.
package com.calnolio.lisa.util;

public class ImportException extends Exception {

	public ImportException(String message) {
		super(message);
	}

	public ImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
