// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.detailpanel: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section.detailpanel;

public class LoadDataException extends Exception {

	public LoadDataException() {
	}

	public LoadDataException(String message) {
		super(message);
	}

	public LoadDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public LoadDataException(Throwable cause) {
		super(cause);
	}
}
