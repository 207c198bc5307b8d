package com.calnolio.sarah.server.jobsystem;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;

import org.jetbrains.annotations.NotNull;

/** This exception indicates that a job could not be executed.
 *
 */
public class JobExecutionException extends LNCheckedException
{

	/**
	 * Carries a displayable Data message rather than a plain String.
	 */
	public JobExecutionException(@NotNull Data message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public JobExecutionException(Throwable cause)
	{
		super(cause);
	}

}
