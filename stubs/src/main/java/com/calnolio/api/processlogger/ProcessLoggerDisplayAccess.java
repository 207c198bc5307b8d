// Stand-in for the maker's library com.calnolio.api: the interface ProcessLoggerDisplayAccess: the members that the project's classes implement or call, no state of its own.
package com.calnolio.api.processlogger;

public interface ProcessLoggerDisplayAccess {

	/** Runs the task (given the process id) while showing its log; the outcome of the task. */
	<T> com.calnolio.actor.async.Result<T> showProcessLogger(java.util.function.Function<java.lang.String, com.calnolio.actor.async.AbortablePromise<T>> taskFunction, java.lang.String title, java.lang.String progressText);
}
