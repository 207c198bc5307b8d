/*
 * Unchecked exception, being a subclass of IllegalStateException, for failures when accessing a
 * system database.
 */
package com.calnolio.sarah.shared.misc;

import ln.base_util.TargetExceptionOwner;

/**
 * exception class for errors caused by accessing a system database
 */
public class SystemDatabaseAccessException extends IllegalStateException implements TargetExceptionOwner {
    public SystemDatabaseAccessException() {
        super();
    }

    public SystemDatabaseAccessException(String s) {
        super(s);
    }

    public SystemDatabaseAccessException(Throwable cause) {
        super(cause);
    }

    public SystemDatabaseAccessException(String message, Throwable cause) {
        super(message, cause);
    }

	@Override
	public Throwable getTargetException() {
		// Reports the wrapped cause as the target exception; this is null when the exception was
		// built without a cause.
		return getCause();
	}

}
