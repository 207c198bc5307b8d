/*
 * Runs scheduled delayed-execution tasks for a list of databases within a time limit. execute
 * handles one module key at a time. While that database's cached execution conditions apply, it
 * reads the first scheduled task, runs its stored request in a new session for the task's user,
 * and writes success or failure back through a write access. A second thread sleeps for the limit.
 * If the run is still going when it wakes, it flags the stop, removes the active session so the
 * running request is cancelled, and reschedules the tasks of every database. The two threads share
 * tasksRunning, session and executionConditions, and lock keeps a task's run and result write from
 * overlapping the rescheduling.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.lisa.web.shared.UserAlreadyLoggedInException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.file.io.UploadAccessHandler;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.LoginBlockedException;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.DelayedTaskExecutor;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.delayedExecution.DelayedExecutionTaskResult;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;
import com.calnolio.user.server.DatabaseAccessType;
import com.calnolio.user.shared.misc.SessionUser;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;
import ln.base_util.TargetExceptionOwner;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.module.ModuleKey;
import ln.imdb.txn.TransactionCancelCause;
import ln.imdb.txn.TransactionCanceledException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DelayedTaskExecutorImpl implements DelayedTaskExecutor {
	/**
	 * Converts the minute limit for Thread.sleep, e.g. 30 minutes gives a sleep of 1,800,000 ms.
	 */
	private static final int MILLIS_PER_MINUTE = 60000;
	/**
	 * Read by both the task loop and the abort thread; whichever side finishes first sets it false
	 * so the other side stops.
	 */
	private volatile boolean tasksRunning = true;
	/**
	 * Session of the task now running, or null between tasks; volatile so the abort thread can
	 * remove it and so cancel the running request.
	 */
	private volatile LNFCSession session;
	/**
	 * Per-run cache of each database's execution conditions, filled lazily by areConditionsMet and
	 * replaced with an empty map at each execute call.
	 */
	private WMap<ModuleKey, TransientDelayedExecutionConditions> executionConditions;
	/**
	 * Set once any task result has been written in this run; after that, expired tasks are no
	 * longer deleted and an automatic cancel is not written as a failure.
	 */
	private boolean taskFailed;

	/**
	 * Held while a task runs and writes its result, and while the abort thread reschedules, so
	 * rescheduling waits for the current task's write.
	 */
	private final Object lock = new Object();

	@Override
	public void execute(ProcessLogger logger, List<ModuleKey> modelKeys, int timeLimitMinutes) throws JobExecutionException {
		// A negative limit means the configured end time has already passed, so only a warning is
		// logged and no task runs.
		if (timeLimitMinutes < 0) {
			try {
				logger.logWarning(UIText.DE("Es konnten keine geplanten Aktionen ausgeführt werden, weil der konfigurierte Endzeitpunkt bereits überschritten war."));
			} catch (UserAbortedException e) {
				Logger.warning(Text.valueOf("aborted while logging"), e);
			}
			return;
		}

		// Reset the shared flags, since the same instance may be executed again.
		tasksRunning = true;
		taskFailed = false;
		Thread abortThread = new Thread(() -> abortAfterTimeout(timeLimitMinutes, modelKeys, logger));
		executionConditions = WMap.of();

		try {
			abortThread.start();

			for (ModuleKey modelKey : modelKeys) {
				ProcessLogger modelLogger = logger.logProcess(UIText.textDE("Geplante Aktionen für Datenbank %1 ausführen").param("%1", (Data) Text.valueOf(modelKey.toString())).build());
				// Checked before each task, so a timeout stops the loop after the current task and
				// a database whose conditions do not apply is skipped.
				while (areConditionsMet(modelKey) && tasksRunning) {
					// Delete old successful tasks as long as no task result has been written yet
					if (!taskFailed) {
						deleteOldTasks(modelKey);
					}
					Optional<TransientTaskContainer> nextTask = readFirstTask(modelKey);
					// No task is due for this database, so the loop moves on to the next key.
					if (nextTask.isEmpty()) {
						break;
					}

					TransientTaskContainer task = nextTask.get();
					ProcessLogger taskProcessLogger = modelLogger.logProcess(describeTask(task));
					synchronized (lock) {
						// Taken inside the lock, so time spent waiting for the abort thread's
						// rescheduling is not counted as task time.
						UTC taskStartTime = UTC.now();
						try {
							// If extractDocument meets an unknown result type, it throws inside
							// this try, so the task is recorded as failed even though its request
							// ran.
							Object result = runTask(modelKey, task);
							writeTaskSuccess(modelKey, task.getTaskId(), taskStartTime, UTC.now(), extractDocument(result));
						} catch (Exception ex) {
							// Exceptions from validating, running or writing success end up here;
							// an exception thrown by handleTaskFailure itself leaves the loop and
							// fails the whole job.
							handleTaskFailure(modelKey, task, taskProcessLogger, taskStartTime, ex);
						}
					}
				}
			}

			// Clear the flag before interrupting, so the woken abort thread sees the run has
			// finished and returns without warning or rescheduling.
			tasksRunning = false;
			abortThread.interrupt();
		} catch (Exception e) {
			// Errors outside a single task, such as reading conditions or tasks, or writing a
			// failure, end the job with a JobExecutionException.
			Logger.fatal(e);
			throw new JobExecutionException(e);
		}
	}

	@NotNull
	@Override
	public UIName getName() {
		return UIName.DE("Geplante Aktionen ausführen");
	}

	/**
	 * Maps a request's return value to the document stored with the success. null stays null, a
	 * MediaDocument is used as is, and a DelayedExecutionTaskResult yields its document or null.
	 * Anything else throws IllegalStateException.
	 */
	private MediaDocument extractDocument(Object result) {
		if (result == null) {
			return null;
		}
		if (result instanceof MediaDocument) {
			return (MediaDocument) result;
		}
		if (result instanceof DelayedExecutionTaskResult) {
			return ((DelayedExecutionTaskResult) result).getResultAsMediaDocumentOrNull();
		}
		throw new IllegalStateException(String.format("unknown return type: %s", result.getClass()));
	}

	/**
	 * Builds the task's log title from its description, the scheduling user's name ("-" when there
	 * is no user) and the planned execution time.
	 */
	private UIText describeTask(TransientTaskContainer task) {
		SessionUser user = task.getSessionUser();
		return UIText.textDE("%1 (geplant durch '%2' am %3)")
			.param("%1", task.getDescription())
			.param("%2", (user == null) ? (Data) Text.valueOf("-") : (Data) user.getUserName())
			.param("%3", task.getExecutionTime())
			.build();
	}

	/**
	 * Body of the abort thread. A limit of 0 skips the sleep, so the thread aborts at once if
	 * tasks are still running. An interrupt from execute ends the sleep early and leads to the
	 * tasksRunning check below.
	 */
	private void abortAfterTimeout(int timeLimitMinutes, List<ModuleKey> modelKeys, ProcessLogger logger) {
		long waiting = System.currentTimeMillis();
		try {
			if (timeLimitMinutes > 0) {
				Thread.sleep(timeLimitMinutes * MILLIS_PER_MINUTE);
			}
		} catch (InterruptedException ignored) {
		}

		waiting = System.currentTimeMillis() - waiting;

		Logger.debug(Text.valueOf(String.format("waiting for abort completed (%d/%d), modelkeys in queue %d, tasks running=%s", waiting, timeLimitMinutes, modelKeys.size(), tasksRunning)));
		if (!tasksRunning) { //process has terminated
			return;
		}
		try {
			logger.logWarning(UIText.DE("Es konnten nicht alle geplanten Aktionen ausgeführt werden, weil das Zeitlimit erreicht wurde."));
		} catch (UserAbortedException e) {
			Logger.warning(Text.valueOf("aborted while logging"), e);
		}
		tasksRunning = false;
		if (session != null) {
			// Removing the session with CANCELLED_AUTOMATICALLY makes the running request fail
			// with that cause, which handleTaskFailure logs as a timeout.
			SessionManager.instance().removeSession(session.getSessionID(), TransactionCancelCause.CANCELLED_AUTOMATICALLY);
		}
		// Drops the cached conditions; a later areConditionsMet call reads them again from the
		// database.
		executionConditions.clear();
		// Waits until the current task has written its result before rescheduling the tasks of
		// every database.
		synchronized (lock) {
			writeFailureForAll(modelKeys);
		}
	}

	/**
	 * The exception is first replaced by a TargetExceptionOwner's target and then followed to its
	 * innermost cause, so a wrapped cancel is still recognised.
	 */
	private void handleTaskFailure(ModuleKey modelKey, TransientTaskContainer task, ProcessLogger taskProcessLogger, UTC taskStartTime, Exception ex) throws DatabaseException, TimeoutException, DatabaseAccessException, UserAbortedException {
		Logger.fatal(ex);
		Throwable target = (ex instanceof TargetExceptionOwner) ? ((TargetExceptionOwner) ex).getTargetException() : ex;
		while (target.getCause() != null) {
			target = target.getCause();
		}
		if (target instanceof TransactionCanceledException) {
			TransactionCanceledException canceledException = (TransactionCanceledException) target;
			// A cancel without a cause counts as OTHER.
			if (canceledException.getCancelCause().orElse(TransactionCancelCause.OTHER) == TransactionCancelCause.CANCELLED_AUTOMATICALLY) {
				taskProcessLogger.logWarning(UIText.DE("Die Aktion wurde automatisch abgebrochen, weil das Zeitlimit erreicht wurde."));
				// After a timeout cancel, nothing is written if a result was already written in
				// this run, which leaves the task to the abort thread's rescheduling.
				if (taskFailed) {
					return;
				}
			} else {
				taskProcessLogger.logWarning(UIText.DE("Die Aktion wurde abgebrochen."));
			}
		} else {
			taskProcessLogger.logWarning(TextBlock.safeValueOf(target.getMessage()));
		}

		writeTaskFailure(modelKey, target, task.getTaskId(), taskStartTime, UTC.now());
	}

	/**
	 * Reads a database's conditions only on first use within a run; appliesTo receives the module
	 * key's model key.
	 */
	private boolean areConditionsMet(ModuleKey modelKey) throws DatabaseException, TimeoutException, DatabaseAccessException {
		TransientDelayedExecutionConditions cachedConditions = executionConditions.getOrNull(modelKey);
		if (cachedConditions == null) {
			cachedConditions = readExecutionConditions(modelKey);
			executionConditions.inject(modelKey, cachedConditions);
		}
		return cachedConditions.appliesTo(modelKey.getModelKey());
	}

	/**
	 * Failures are only logged, so this cleanup never stops task execution.
	 */
	private void deleteOldTasks(ModuleKey modelKey) {
		SarahWriteAccess writeAccess = SarahWriteAccess.createSarahWriteAccess("DelayedExecutionRunner", "deleteOldSuccessFulTasks",
			(DatabaseAccess.Executable) () -> DelayedExecutionManager.getInstance().removeExpiredExecutedTasks());
		try {
			IMDBManager.instance().getIMDB(modelKey).getDatabaseAccessExecutor().execute(writeAccess);
		} catch (Exception e) {
			Logger.warning(Text.valueOf("Unable to delete old successfully executed scheduled tasks."), e);
		}
	}

	private TransientDelayedExecutionConditions readExecutionConditions(ModuleKey modelKey) throws DatabaseException, TimeoutException, DatabaseAccessException {
		SarahReadAccess readAccess = SarahReadAccess.createSarahReadAccess("DelayedExecutionUser", "readExecutionConditions",
			(Callable<Object>) () -> DelayedExecutionManager.getInstance().getExecutionConfiguration().getTransientConditions());
		return (TransientDelayedExecutionConditions) IMDBManager.instance().getIMDB(modelKey).getDatabaseAccessExecutor().execute(readAccess);
	}

	private Optional<TransientTaskContainer> readFirstTask(ModuleKey modelKey) throws DatabaseException, TimeoutException, DatabaseAccessException {
		SarahReadAccess readAccess = SarahReadAccess.createSarahReadAccess("DelayedExecutionUser", "readFirstTaskToExecute",
			(Callable<Object>) () -> DelayedExecutionManager.getInstance().getFirstScheduledTaskContainer());
		// execute returns Object, so the Optional is cast unchecked.
		return (Optional<TransientTaskContainer>) IMDBManager.instance().getIMDB(modelKey).getDatabaseAccessExecutor().execute(readAccess);
	}

	/**
	 * Any exception from validate prevents the request from running and is recorded as the task's
	 * failure.
	 */
	private void validateTask(ModuleKey modelKey, SchedulableRequestMethodParameter parameter) throws DatabaseException, TimeoutException, DatabaseAccessException {
		SarahReadAccess readAccess = SarahReadAccess.createSarahReadAccess("DelayedExecutionUser", "validateScheduledTask",
			(DatabaseAccess.Executable) () -> DelayedExecutionManager.validate(parameter));
		IMDBManager.instance().getIMDB(modelKey).getDatabaseAccessExecutor().execute(readAccess);
	}

	/**
	 * Runs the stored request as the scheduling user. A task without a user fails with a cancel of
	 * cause OTHER. Otherwise a new session for this database and user name is registered on this
	 * thread together with the user's security manager. The finally block always deregisters and
	 * removes that session.
	 */
	private Object runTask(ModuleKey modelKey, TransientTaskContainer task) throws DatabaseException, UserAlreadyLoggedInException,
		LoginBlockedException, TimeoutException, DatabaseAccessException, LNAuthenticateException, ServerAccessException {
		SessionUser sessionUser = task.getSessionUser();
		if (sessionUser == null) {
			String message = UIText.DE("Es ist kein Benutzer gesetzt.").translate(BaseLocaleManager.getDataFormatContext()).stringValue();
			throw new TransactionCanceledException(message, TransactionCancelCause.OTHER);
		}

		DatabaseCredentials credentials = new PlainCredentials(modelKey.getModelKey(), SessionHandlingType.NEW_SESSION);
		credentials.setUserName(sessionUser.getUserName());

		UserSecurityManager sm = sessionUser.createSecurityManager();
		// The first callback does nothing and the second always supplies the task's user.
		session = LNFCSession.create((sm1, jobKey, jobParam, logger) -> {
		}, (connection) -> sessionUser, credentials, sm,
			sessionUser.getName() + String.format(" (scheduled task: %s)", task.getDescription().toString()), DatabaseAccessType.LOGIN_RICH_CLIENT, true,
			new UploadAccessHandler(Map.of()));

		SessionManager.instance().registerCurrentThread(session);
		com.calnolio.permission.SecurityManager.restoreToThread(sm);

		try {
			validateTask(modelKey, task.getParameter());
			return session.executeRequest(task.getAccessRequest());
		} finally {
			SessionManager.instance().deregisterCurrentThread(session);
			SessionManager.instance().removeSession(session.getSessionID(), TransactionCancelCause.OTHER);
			// Cleared so the abort thread does not try to remove a session that is already gone.
			session = null;
		}
	}

	private void writeTaskFailure(ModuleKey modelKey, Throwable target, long taskId, UTC taskStartTime, UTC taskEndTime) throws DatabaseException, TimeoutException, DatabaseAccessException {
		taskFailed = true;
		SarahWriteAccess writeAccess = SarahWriteAccess.createSarahWriteAccess("DelayedExecutionRunner", "writeScheduledTaskFailed",
			(DatabaseAccess.Executable) () -> DelayedExecutionManager.getInstance().markTaskFailed(target, taskId, taskStartTime, taskEndTime));
		IMDBManager.instance().getIMDB(modelKey).getDatabaseAccessExecutor().execute(writeAccess);
	}

	private void writeTaskSuccess(ModuleKey modelKey, long taskId, UTC taskStartTime, UTC taskEndTime, @Nullable MediaDocument result) throws DatabaseException, TimeoutException, DatabaseAccessException {
		taskFailed = true;
		SarahWriteAccess writeAccess = SarahWriteAccess.createSarahWriteAccess("DelayedExecutionRunner", "writeScheduledTaskFailed",
			(DatabaseAccess.Executable) () -> DelayedExecutionManager.getInstance().markTaskSucceeded(taskId, taskStartTime, taskEndTime, result));
		IMDBManager.instance().getIMDB(modelKey).getDatabaseAccessExecutor().execute(writeAccess);
	}

	/**
	 * Runs rescheduleAllTasks for each database; errors are logged per database, so one failing
	 * database does not stop the others.
	 */
	private void writeFailureForAll(List<ModuleKey> modelKeys) {
		for (ModuleKey modelKey : modelKeys) {
			SarahWriteAccess writeAccess = SarahWriteAccess.createSarahWriteAccess("DelayedExecutionRunner", "writeScheduledTaskFailed",
				(DatabaseAccess.Executable) () -> DelayedExecutionManager.getInstance().rescheduleAllTasks());
			try {
				IMDBManager.instance().getIMDB(modelKey).getDatabaseAccessExecutor().execute(writeAccess);
			} catch (Exception ex) {
				Logger.fatal(ex);
			}
		}
	}
}
