package com.calnolio.sarah.server.model.util;

import ln.base_util.TargetExceptionOwner;

/**
 * Wraps an {@link Exception} thrown by {@link Sequence#execute()}.
 */
public class SequenceExecuteException extends RuntimeException implements TargetExceptionOwner {

	public SequenceExecuteException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Gives TargetExceptionOwner users the exception thrown by Sequence.execute.
	 */
	@Override
	public Throwable getTargetException() {
		return getCause();
	}

}
