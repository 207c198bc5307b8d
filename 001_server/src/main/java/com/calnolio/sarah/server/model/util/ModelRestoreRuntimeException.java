/*
 * Unchecked exception carrying a message, and optionally a cause, for failures while restoring a
 * model.
 */
package com.calnolio.sarah.server.model.util;

public class ModelRestoreRuntimeException extends RuntimeException {

	public ModelRestoreRuntimeException(final String message) {
		super(message);
	}

	public ModelRestoreRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
