// Stand-in for the maker's library com.calnolio.lisa.help: a plain stand-in of the UI framework.
package com.calnolio.lisa.help;

public class HelpNotAvailableException extends RuntimeException {

	public HelpNotAvailableException() {
	}

	public HelpNotAvailableException(String message) {
		super(message);
	}

	public HelpNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

	public HelpNotAvailableException(Throwable cause) {
		super(cause);
	}
}
