// Stand-in for the maker's library com.calnolio.lisa.widgets: the checked exception that refuses a change of a table's selection (message and cause).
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
