// Stand-in for the maker's library com.calnolio.healthcheck: the exception HealthCheckException, with its message and cause.
package com.calnolio.healthcheck.exception;

public class HealthCheckException extends RuntimeException {
	public HealthCheckException() {
	}

	public HealthCheckException(String message) {
		super(message);
	}

	public HealthCheckException(String message, Throwable cause) {
		super(message, cause);
	}

	public HealthCheckException(Throwable cause) {
		super(cause);
	}
}
