// Stand-in for the maker's library com.calnolio.common: the exception IDEFileFormatException, with its message and cause.
package com.calnolio.common.ide.io;

public class IDEFileFormatException extends java.io.IOException {
	public IDEFileFormatException() {
	}

	public IDEFileFormatException(String message) {
		super(message);
	}

	public IDEFileFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public IDEFileFormatException(Throwable cause) {
		super(cause);
	}

	/** The message as text data. */
	public ln.base_data.Data<?> getMessageData() {
		return ln.base_data.text.Text.valueOf(String.valueOf(getMessage()));
	}
}
