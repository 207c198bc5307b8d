// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.table;

public class SelectionVetoException extends Exception {

	public SelectionVetoException() {
	}

	public SelectionVetoException(String message) {
		super(message);
	}

	public SelectionVetoException(String message, Throwable cause) {
		super(message, cause);
	}

	public SelectionVetoException(Throwable cause) {
		super(cause);
	}
}
