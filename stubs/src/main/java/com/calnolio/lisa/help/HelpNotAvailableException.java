// Stand-in for the maker's library com.calnolio.lisa.help: the exception of help that cannot be shown (message and cause).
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
