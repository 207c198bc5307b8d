package com.calnolio.sarah.database.model.autoexecute;

import com.calnolio.sarah.shared.autoexecute.AutoExecutionClassContext;

import java.io.IOException;
import java.util.Optional;

import ln.imdb.DatabaseAccess;

/**
 * Supplies a self-contained context for an automatic task, plus optional database tasks to run
 * before it starts and when it fails.
 */
public interface AutoTaskable 
{
	/**
	 * Generate the context for execution. This context is complete in itself
	 */
	public AutoExecutionClassContext getAutoTaskExecutionContext() throws IOException;
	
	/**
	 *  if needed returns task for before autotask
	 */
	default Optional<DatabaseAccess.Executable> getOptionalTaskBeforeAutoTaskStart()
	{
		return Optional.empty();
	}
	
	/**
	 *  if needed returns task for on Autotask Exception
	 */
	default Optional<DatabaseAccess.Executable> getOptionalTaskOnAutoTaskException(String message)
	{
		// By default there is no failure task, and the message is ignored.
		return Optional.empty();
	}
}
