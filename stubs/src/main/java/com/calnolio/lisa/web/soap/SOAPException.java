// Stand-in for the maker's library com.calnolio.lisa.web: a web service request failed.
package com.calnolio.lisa.web.soap;

public class SOAPException extends Exception {

	public SOAPException(String message) {
		super(message);
	}

	public SOAPException(Throwable cause) {
		super(cause);
	}

	public SOAPException(String message, Throwable cause) {
		super(message, cause);
	}
}
