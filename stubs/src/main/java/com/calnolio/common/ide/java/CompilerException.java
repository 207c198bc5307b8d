// Stand-in for the maker's library com.calnolio.common: the exception CompilerException, with its message and cause.
package com.calnolio.common.ide.java;

public class CompilerException extends Exception {
	public CompilerException() {
	}

	public CompilerException(String message) {
		super(message);
	}

	public CompilerException(String message, Throwable cause) {
		super(message, cause);
	}

	public CompilerException(Throwable cause) {
		super(cause);
	}
}
