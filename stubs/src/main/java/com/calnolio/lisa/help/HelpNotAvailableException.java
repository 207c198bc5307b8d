// Stand-in for the maker's library com.calnolio.lisa.help: the exception of help that cannot be shown (message and cause).
package com.calnolio.lisa.help;

public class HelpNotAvailableException extends RuntimeException {

	public HelpNotAvailableException(String message) {
		super(message);
	}

	public HelpNotAvailableException(Throwable cause) {
		super(cause);
	}
}
