// Stand-in for the maker's library com.calnolio.lisa.applicationframe.editcontrol: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.editcontrol;

public class KeepsEditingException extends Exception {

	public KeepsEditingException() {
	}

	public KeepsEditingException(String message) {
		super(message);
	}

	public KeepsEditingException(String message, Throwable cause) {
		super(message, cause);
	}

	public KeepsEditingException(Throwable cause) {
		super(cause);
	}
}
