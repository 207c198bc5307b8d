/*
 * Logs database accesses as JSON entries in the transaction log directory, building one
 * AccessLogEntry per access and reading the columns defined in the constructor from it.
 * onTransactionStarted opens an entry under the access's hash key, and the middle hooks forward to
 * the entry's mark methods through callLog. onTransactionFinished ends the entry through finishLog
 * and also reports it to the model-access log if it waited or executed longer than 10 s. A daemon
 * thread, started by startWatcher and stopped by destroy, reports open entries every minute once
 * their live wait or execution exceeds 20 s.
 */
package com.calnolio.sarah.database.modelaccess;

import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.lisa.log.columnlogger.JSONLogger;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.misc.SarahPathes;

import java.util.Optional;
import java.util.regex.Pattern;

import ln.base_concurrency.DaemonThread;
import ln.base_data.text.TextBlock;
import ln.imdb.DatabaseAccess;
import ln.imdb.WriteRevisionStatistic;
import ln.imdb.module.ModuleKey;

public class SarahDatabaseAccessLogger extends JSONLogger<Integer, AccessLogEntry> {
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
	/**
	 * The comparison is strictly greater, so exactly 10000 ms is not reported as slow.
	 */
	private static final int SLOW_WAIT_THRESHOLD_MS = 10000;
	private static final int SLOW_EXECUTION_THRESHOLD_MS = 10000;

	/**
	 * -1 marks a missing value; the base revision instead defaults to 0.
	 */
	private static final Integer UNKNOWN_INT = -1;
	private static final Integer ZERO_INT = 0;

	static final String LOG_NAME = "transactions";
	private static final int LOG_ID = 7;

	/**
	 * The thread is created with the logger but runs only after startWatcher is called.
	 */
	private final LogWatcherThread watcherThread = new LogWatcherThread();

	SarahDatabaseAccessLogger() {
		super(LOG_ID, LOG_NAME, SarahPathes.getInstance().getTransactionLogDir());
		addColumn(DataTypes.VARCHAR_UNLIMITED, "database", e -> e.getModelKey().toString());
		addColumn(DataTypes.VARCHAR_UNLIMITED, "user", AccessLogEntry::getUserName);
		addColumn(DataTypes.VARCHAR_UNLIMITED, "clientName", AccessLogEntry::getClientName);
		addColumn(DataTypes.VARCHAR_UNLIMITED, "type", AccessLogEntry::getAccessType);
		addColumn(DataTypes.VARCHAR_UNLIMITED, "name",
				e -> WHITESPACE_PATTERN.matcher(e.getAccessName()).replaceAll(" ").replace("\\", "\\\\"));
		addColumn(DataTypes.INT, "id", e -> Optional.ofNullable(e.getTxnMetaData()).map(DatabaseAccess.TxnMetaData::getTxnID).orElse(UNKNOWN_INT));
		addColumn(DataTypes.INT, "baseRevision", e -> Optional.ofNullable(e.getTxnMetaData()).map(DatabaseAccess.TxnMetaData::getBaseRevision).orElse(ZERO_INT));
		addColumn(DataTypes.INT, "numChangedObjects", e -> Optional.ofNullable(e.getTxnLogData()).map(DatabaseAccess.TxnLogData::getChangedObjectsCount).orElse(UNKNOWN_INT));
		addColumn(DataTypes.INT, "numCreatedObjects", e -> Optional.ofNullable(e.getTxnLogData()).map(DatabaseAccess.TxnLogData::getCreateObjectsCount).orElse(UNKNOWN_INT));
		addColumn(DataTypes.LONG, "scheduleStartTime", AccessLogEntry::getCreatedTime); // the time at which the log entry was created
		addColumn(DataTypes.LONG, "finishTime", AccessLogEntry::getFinishTime); // the time at which logging completed
		addColumn(DataTypes.INT, "waitTime", AccessLogEntry::getWaitTime); // the time in ms waited for execution
		addColumn(DataTypes.INT, "executionTime", AccessLogEntry::getExecutionTime); // the time in ms for execution
		addColumn(DataTypes.INT, "processModelEventsTime", AccessLogEntry::getProcessModelEventsTime); // the time in ms for model events processing
		addColumn(DataTypes.INT, "commitTime", AccessLogEntry::getCommitTime); // the time in ms for commit, without the write revision time
		// Both write-revision columns are -1 when the access produced no write revision statistic.
		addColumn(DataTypes.INT, "writeRevisionTime", e -> Optional.ofNullable(e.getWriteRevisionStatistic()).map(WriteRevisionStatistic::getTime).orElse(UNKNOWN_INT));
		addColumn(DataTypes.INT, "writeRevisionCount", e -> Optional.ofNullable(e.getWriteRevisionStatistic()).map(WriteRevisionStatistic::getCount).orElse(UNKNOWN_INT));
		addColumn(DataTypes.BOOLEAN, "timeout", AccessLogEntry::isTimedOut);
		addColumn(DataTypes.BOOLEAN, "success", AccessLogEntry::isSucceeded);
		addColumn(DataTypes.VARCHAR_UNLIMITED, "transientCacheInfo", AccessLogEntry::getTransientCacheInfo);
		addColumn(DataTypes.INT, "usersCurrentlyLoggedIn", AccessLogEntry::getUsersLoggedIn);
		addColumn(DataTypes.INT, "numConcurrentTransactions", AccessLogEntry::getConcurrentTransactions);
	}

	void startWatcher() {
		watcherThread.start();
	}

	void onTransactionFinished(DatabaseAccess dba) {
		// A null result means no entry was open for this key, so nothing is reported.
		final AccessLogEntry entry = super.finishLog(AccessLogEntry.keyOf(dba));
		if (entry != null) {
			// E.g. an execution of 12000 ms or a wait of 10001 ms causes the full tab-separated
			// line to be logged.
			if (isSlowTransaction(entry)) {
				SarahLogger.infoModelAccess(entry.getModelKey(), TextBlock.safeValueOf(entry.toString()));
			}
		}
	}

	void onTransactionStarted(DatabaseAccess dba, ModuleKey moduleKey) {
		// Later hooks find this entry only if they pass the same access object.
		super.startLog(AccessLogEntry.keyOf(dba), new AccessLogEntry(moduleKey, dba));
	}

	void onTimeout(DatabaseAccess dba) {
		// callLog applies the action to the open entry for the key.
		super.callLog(AccessLogEntry.keyOf(dba), e -> e.markTimedOut(dba));
	}

	void onExecutionStarted(DatabaseAccess dba) {
		super.callLog(AccessLogEntry.keyOf(dba), e -> e.markExecutionStarted(dba));
	}

	void onExecutionFinished(DatabaseAccess dba) {
		super.callLog(AccessLogEntry.keyOf(dba), e -> e.markExecutionFinished(dba));
	}

	void onCommitFinished(DatabaseAccess dba) {
		super.callLog(AccessLogEntry.keyOf(dba), e -> e.markCommitFinished(dba));
	}

	void onModelEventsProcessed(DatabaseAccess dba) {
		super.callLog(AccessLogEntry.keyOf(dba), AccessLogEntry::markModelEventsProcessed);
	}

	void onExecutionFailed(DatabaseAccess dba) {
		super.callLog(AccessLogEntry.keyOf(dba), AccessLogEntry::markExecutionFailed);
	}

	@Override
	protected void destroy() {
		// Stops only the watcher thread.
		watcherThread.requestStop();
	}

	private boolean isSlowTransaction(AccessLogEntry entry) {
		return entry.getExecutionTime() > SLOW_EXECUTION_THRESHOLD_MS || entry.getWaitTime() > SLOW_WAIT_THRESHOLD_MS;
	}

	private final class LogWatcherThread extends DaemonThread {
		/**
		 * One minute between scans.
		 */
		private static final long SLEEP_INTERVAL_MS = 60 * 1000L;
		private boolean stopRequested = false;
		/**
		 * Tracks the sleep so requestStop interrupts only while the thread is sleeping.
		 */
		private boolean sleeping = false;

		LogWatcherThread() {
			super("LoggingControllerThread");
		}

		@Override
		protected void work() {
			// The stop flag is checked before each scan.
			while (!stopRequested) {

				logLongRunningTransactions();

				try {
					sleeping = true;
					sleep(SLEEP_INTERVAL_MS);
				} catch (InterruptedException ignored) {
				} finally {
					sleeping = false;
				}
			}
		}

		private void logLongRunningTransactions() {
			// Uses twice the slow thresholds (20 s); an entry still running is reported again on
			// every scan it stays above them.
			SarahDatabaseAccessLogger.this.getLogs().stream()
				.filter(e -> (e.elapsedWaitTime() > 2 * SLOW_WAIT_THRESHOLD_MS || e.elapsedExecutionTime() > 2 * SLOW_EXECUTION_THRESHOLD_MS))
				.forEach(e -> SarahLogger.infoModelAccess(e.getModelKey(), TextBlock.safeValueOf(e.toString())));
		}

		private void requestStop() {
			this.stopRequested = true;
			// If not sleeping, the loop exits after finishing the current scan.
			if (sleeping) {
				this.interrupt();
			}
		}
	}
}
