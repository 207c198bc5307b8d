// Stand-in for the maker's library com.calnolio.common: the exception IDEFileVersionException, with its message and cause.
package com.calnolio.common.ide.io;

public class IDEFileVersionException extends RuntimeException {
	public IDEFileVersionException() {
	}

	public IDEFileVersionException(String message) {
		super(message);
	}

	public IDEFileVersionException(String message, Throwable cause) {
		super(message, cause);
	}

	public IDEFileVersionException(Throwable cause) {
		super(cause);
	}

	public Object getFileVersion() {
		return null;
	}
}
