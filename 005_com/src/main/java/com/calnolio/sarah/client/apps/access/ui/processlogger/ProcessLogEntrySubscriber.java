/*
 * Mirrors a stream of process log items onto a local ProcessLogger tree. A stack holds the logger
 * that the next items go to. SUB_PROCESS pushes a child logger, and FINISHED pops one and stops
 * its element at the item's timestamp. The remaining types log, update progress or set debug
 * details on the top logger. Demand starts at 5 items and grows by one after each handled item.
 * When the stream completes or fails, the initial logger is stopped on a low-priority pool thread
 * and the completion promise is settled once. waitAndShutdownLogger awaits that promise after
 * stopping the remote process.
 */
package com.calnolio.sarah.client.apps.access.ui.processlogger;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.api.processlogger.ProcessLoggerWriteAccess;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.time.LocalDateTime;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.platform_api.processlogger.ProcessLogItem;

import java.util.Stack;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class ProcessLogEntrySubscriber implements Subscriber<ProcessLogItem>
{
	private final Stack<ProcessLogger> loggers = new Stack<>();
	private final PendingPromise<Void> completion;
	private Publisher<ProcessLogItem> publisher;
	private boolean finished;


	public ProcessLogEntrySubscriber(ProcessLogger initialLogger, PendingPromise<Void> completion)
	{
		this.loggers.push(initialLogger);
		this.completion = completion;
	}

	/**
	 * Listens for the completion of the provided Promise, then ensures that the attached process logger is shut down.
	 * Finally, it will await the completion of this subscriber and map the given original Promise, so its result or
	 * failure is kept.
	 */
	@SuppressWarnings("MethodMayBeStatic")
	public <T> Promise<T> waitAndShutdownLogger(ContextProvider contextProvider, Promise<T> requestCompletion,
											   String processID)
	{
		// Whether the request succeeds or fails, the remote process is stopped and this
		// subscriber's completion awaited before the original value or failure is passed on.
		return requestCompletion
				.catchThenAwait(failure -> shutdownLogger(contextProvider, processID)
						.thenAwait(() -> Promise.failed(failure)))
				.thenAwait($ -> shutdownLogger(contextProvider, processID)
						.thenMap(() -> $));
	}

	/**
	 * Initiates subscription by requesting 5 first items
	 */
	@Override
	public void handleSubscribe(Publisher<ProcessLogItem> publisher)
	{
		this.publisher = publisher;
		publisher.request(5);
	}

	/**
	 * Translates all incoming items to the corresponding log entries, then requests one more item, if any.
	 * This has to be done to prevent pile-ups
	 */
	@Override
	public void handleNext(@NotNull ProcessLogItem processLogItem)
	{
		try
		{
			handleItem(processLogItem);
		}
		catch (UserAbortedException e)
		{
			// A user abort while logging ends demand, since no further item is requested.
			return;
		}
		publisher.request(1);
	}

	/**
	 * On failure, log the error and stop the underlying logger
	 */
	@Override
	public void failure(Failure reason)
	{
		// The error goes to the top of the stack, the innermost open sub-process logger.
		loggers.peek().logError(new ActorRuntimeException(reason),
				UIText.DE("Fehler beim Erstellen der Log-Eintr\u00e4ge"));
		stopLogger();
		// finished ensures only the first terminal signal settles completion.
		if (!finished)
		{
			completion.fail(reason);
			finished = true;
		}
	}

	/**
	 * On completion, stop the underlying logger
	 */
	@Override
	public void complete()
	{
		stopLogger();
		if (!finished)
		{
			completion.ok(null);
			finished = true;
		}
	}

	private void stopLogger()
	{
		if (!loggers.empty())
		{
			// Only the bottom, initial logger is stopped, and clear drops every nested logger.
			// Example: with stack [initial, sub1, sub2], initial is scheduled to stop and all
			// three are removed.
			var initialLogger = loggers.get(0);
			ThreadPool.getInstance().scheduleMinPriority(initialLogger::stop);
			loggers.clear();
		}
	}

	private void handleItem(ProcessLogItem item) throws UserAbortedException
	{
		switch (item.type())
		{
			case LOG_ENTRY -> {
				var text = registerAsText(item.textValue());
				var level = item.getAdditionalData(ProcessLogLevel.class);
				// A String attachment is taken as debug details and selects the two-argument
				// logger. The level always comes from the ProcessLogLevel attachment.
				if (item.hasAdditionalData(String.class))
				{
					detailsLoggerFor(level).log(text,
							TextBlock.safeValueOf(item.getAdditionalData(String.class)));
				}
				else
				{
					loggerFor(level).log(text);
				}
			}
			// Progress text is passed as a supplier, so registerAsText runs only when the logger
			// calls it.
			case PROGRESS -> loggers.peek().updateProgress(() -> registerAsText(item.textValue()));
			case DEBUG_DETAILS -> loggers.peek().setDebugDetails(
					TextBlock.valueOf(item.getAdditionalData(String.class)));
			// The child becomes the top, so later entries go under this sub-process until its
			// FINISHED item arrives.
			case SUB_PROCESS -> loggers.push(loggers.peek().logProcess(registerAsText(item.textValue())));
			// Example: with stack [initial, sub1], FINISHED pops sub1 and stops its element at the
			// item's LocalDateTime in epoch milliseconds; later entries go to initial again.
			case FINISHED -> loggers.pop().getProcessLogElement().stopAll(
					item.getAdditionalData(LocalDateTime.class).toInstant().epochMillis());
			// Other item types are ignored, yet handleNext still requests one more item for them.
			default -> {
			}
		}
	}

	@FunctionalInterface
	private interface TwoArgLogger
	{
		void log(Data<?> f, Data<?> s) throws UserAbortedException;
	}

	@FunctionalInterface
	private interface OneArgLogger
	{
		void log(Data<?> d) throws UserAbortedException;
	}

	private TwoArgLogger detailsLoggerFor(ProcessLogLevel level)
	{
		// Levels other than the four listed throw IllegalStateException, which handleNext does not
		// catch.
		return switch (level)
		{
			case DEBUG -> loggers.peek()::logDebugWithDebugDetails;
			case INFO -> loggers.peek()::logInfoWithDebugDetails;
			case WARNING -> loggers.peek()::logWarningWithDebugDetails;
			case ERROR -> loggers.peek()::logErrorWithDebugDetails;
			default -> throw new IllegalStateException("Unknown log level " + level + "!");
		};
	}

	private OneArgLogger loggerFor(ProcessLogLevel level)
	{
		return switch (level)
		{
			case DEBUG -> loggers.peek()::logDebug;
			case INFO -> loggers.peek()::logInfo;
			case WARNING -> loggers.peek()::logWarning;
			case ERROR -> loggers.peek()::logError;
			default -> throw new IllegalStateException("Unknown log level " + level + "!");
		};
	}

	private static UIText registerAsText(@Nullable String text)
	{
		// A null text becomes UIText.NIL instead of failing.
		return text == null ? UIText.NIL : UIText.GLOBAL(text);
	}

	@NotNull
	private Promise<Void> shutdownLogger(ContextProvider contextProvider, String processID)
	{
		// A BAD_REQUEST failure from stopProcess counts as success; any other failure is
		// propagated instead.
		return contextProvider.get(ProcessLoggerWriteAccess.class).getProcessLogger(processID).stopProcess()
				.catchThenAwait($ ->
				{
					// A bad request is ignored
					if ($.reason() == Failure.BasicReason.BAD_REQUEST)
					{
						return Promise.okVoid();
					}
					// Otherwise propagate the failure
					return Promise.failed($);
				})
				// Now await the completion of this subscriber
				.thenAwait(() -> completion);
	}
}
