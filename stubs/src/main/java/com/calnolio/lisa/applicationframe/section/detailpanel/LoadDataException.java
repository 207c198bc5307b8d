// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the checked exception of a detail panel model that cannot load its data (message and cause).
package com.calnolio.lisa.applicationframe.section.detailpanel;

public class LoadDataException extends Exception {

	public LoadDataException(String message) {
		super(message);
	}

	public LoadDataException(Throwable cause) {
		super(cause);
	}
}
