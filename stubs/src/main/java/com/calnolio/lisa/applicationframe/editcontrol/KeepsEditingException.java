// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the checked exception that stops leaving a panel while the user keeps editing (message and cause).
package com.calnolio.lisa.applicationframe.editcontrol;

public class KeepsEditingException extends Exception {

	public KeepsEditingException() {
	}

	public KeepsEditingException(String message) {
		super(message);
	}

	public KeepsEditingException(Throwable cause) {
		super(cause);
	}
}
