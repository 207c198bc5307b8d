/*
 * Runs an app task behind a process logger. execute blocks until an actor on the client stage
 * creates a remote process logger and starts the task with that logger's ID. The logger's entries
 * stream into a ProcessLogEntrySubscriber that writes onto this task, and execute then waits for
 * the task and the logger shutdown. The state field coordinates with cancellation. A cancel before
 * the actor sets RUNNING marks the task CANCELLED so it never starts. A cancel after that aborts
 * the task promise and the entry stream on the actor. The outcome stays in result for getResult.
 */
package com.calnolio.sarah.client.apps.access.ui.processlogger;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.api.processlogger.ProcessLoggerWriteAccess;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask;
import com.calnolio.platform_api.ProcessLoggerActorApi;
import com.calnolio.platform_api.processlogger.ProcessLogItem;
import com.calnolio.sarah.client.actor.ClientStageApplicationComponent;

import java.util.function.Function;

import ln.source.api.Interruptable;

@EnhancedBySuperJava
final class AppProcessLoggerTask<T> extends ProcessLoggerTask<ProcessLogger>
{
	private final ContextProvider contextProvider;
	private final Function<String, AbortablePromise<T>> taskFunction;

	private Publisher<ProcessLogItem> logEntries;
	private Runnable abortAction;
	private Result<T> result;

	/**
	 * Moves from INITIAL to RUNNING when the task starts, or to CANCELLED on a cancellation before
	 * the task runs. It is not synchronized between the actor and the cancelling thread.
	 */
	private TaskState2 state = TaskState2.INITIAL;


	AppProcessLoggerTask(ContextProvider contextProvider,
						 Function<String, AbortablePromise<T>> taskFunction)
	{
		this.contextProvider = contextProvider;
		this.taskFunction = taskFunction;
	}

	@Override
	public void execute() throws UserAbortedException
	{
		// Register cancellation actions
		addCancellation(() -> abortAction.run());
		addCancellation(() -> logEntries.cancel());

		// Long.MAX_VALUE as the wait argument lets the call wait effectively without limit for the
		// whole chain.
		result = ClientStageApplicationComponent.getInstance().executeAsActorAndWait(
				() -> contextProvider.get(ProcessLoggerWriteAccess.class).createProcessLogger()
						.thenAwait($ ->
						{
							if (state != TaskState2.CANCELLED)
							{
								final var taskPromise = taskFunction.apply($);

								// The subscriber uses this task as its initial logger. Its fresh
								// pending promise settles when the entry stream completes or
								// fails.
								final var subscriber = new ProcessLogEntrySubscriber(this, Promise.pending());

								abortAction = taskPromise::abort;
								logEntries = contextProvider.get(ProcessLoggerActorApi.class).requestLogEntries($);
								logEntries.collect(subscriber);
								// RUNNING is set only after abortAction and logEntries are
								// assigned, so a cancellation that sees RUNNING has both to act
								// on.
								state = TaskState2.RUNNING;

								//noinspection unchecked
								return subscriber.waitAndShutdownLogger(contextProvider, taskPromise, $);
							}
							else
							{
								// A cancel that arrived before the logger was created becomes an
								// ABORTED failure, which execute rethrows as UserAbortedException.
								return Promise.<T>failed(Failure.ofReason(Failure.BasicReason.ABORTED,
										"Execution was aborted!"));
							}
						}),
				Long.MAX_VALUE);

		// ABORTED becomes UserAbortedException; any other failure is wrapped in
		// ActorRuntimeException. result is assigned before either throw, so getResult still
		// returns the failed Result.
		if (result.isFailed())
		{
			if (result.failure().reason() == Failure.BasicReason.ABORTED)
			{
				throw new UserAbortedException();
			}
			else
			{
				throw new ActorRuntimeException(result.failure());
			}
		}
	}

	Result<T> getResult()
	{
		return result;
	}

	private void addCancellation(Interruptable interruptable)
	{
		addInterruptable(() ->
		{
			// No synchronization -> may or may not be interrupted already!
			if (state == TaskState2.RUNNING)
			{
				// The interrupt runs inside an actor via executeAsActorAndWait, with a wait
				// argument of 20 instead of the unbounded one used by execute.
				ClientStageApplicationComponent.getInstance().executeAsActorAndWait(() ->
				{
					interruptable.interrupt();
					return Promise.okVoid();
				}, 20L);
			}
			else
			{
				// Prevents everything else from happening if the task has not yet been started
				state = TaskState2.CANCELLED;
			}
		});

	}

	//----- Execution state tracking ------------------------------------------

	private enum TaskState2
	{
		INITIAL,
		RUNNING,
		CANCELLED
	}
}
