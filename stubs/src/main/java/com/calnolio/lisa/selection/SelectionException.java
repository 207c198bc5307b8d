// Stand-in for the maker's library com.calnolio.lisa.selection: a plain stand-in of the UI framework.
package com.calnolio.lisa.selection;

public class SelectionException extends Exception {

	public SelectionException() {
	}

	public SelectionException(String message) {
		super(message);
	}

	public SelectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public SelectionException(Throwable cause) {
		super(cause);
	}
}
