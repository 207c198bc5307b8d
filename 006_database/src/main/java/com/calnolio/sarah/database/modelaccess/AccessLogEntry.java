/*
 * Records the timing and context of one database access as an entry of a column log, keyed by the
 * access object's hash code. The entry is created when the access is scheduled. Lifecycle mark
 * methods then stamp UTC wall-clock millis and derive the wait, execution, model-event and commit
 * durations. Each mark that receives the access also captures the current session's user, a masked
 * client address and the transaction metadata. finished() adds the transient-cache state and the
 * finish time, and toString renders the whole entry as one tab-separated line.
 */
package com.calnolio.sarah.database.modelaccess;

import com.google.common.net.HostAndPort;
import com.calnolio.lisa.log.columnlogger.ColumnLog;
import com.calnolio.lisa.time.LisaTimeUtil;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Clock;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import ln.base_log.Logger;
import ln.base_util.FormatUtil;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseException;
import ln.imdb.DirectWriteAccess;
import ln.imdb.ReadAccess;
import ln.imdb.UnblockedReadAccess;
import ln.imdb.WriteAccess;
import ln.imdb.WriteRevisionStatistic;
import ln.imdb.caching.TransientCache;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.Nullable;

final class AccessLogEntry extends ColumnLog<Integer> {
	private static final String SEPARATOR = "\t";
	private static final String EMPTY_VALUE = "-";

	private final ModuleKey moduleKey;
	private final String accessType;
	private final String accessName;

	private String userName = EMPTY_VALUE;
	private String clientName = EMPTY_VALUE;
	@Nullable private DatabaseAccess.TxnMetaData txnMetaData;
	@Nullable private DatabaseAccess.TxnLogData txnLogData;
	@Nullable private WriteRevisionStatistic writeRevisionStatistic;

	private final long createdTime;
	private long executionStartTime;
	private long executionEndTime;
	private long commitStartTime;
	private long finishTime;
	/**
	 * A value of -1 means the phase has not been measured yet; elapsedWaitTime and
	 * elapsedExecutionTime rely on this to detect a phase still in progress, and toString clamps
	 * these to 0.
	 */
	private int waitTime = -1, executionTime = -1, processModelEventsTime = -1, commitTime = -1;
	private boolean timedOut = false;
	private boolean succeeded = false;
	/**
	 * Stays null until finished() runs.
	 */
	private String transientCacheInfo;
	private int usersLoggedIn = 0;
	private int concurrentTransactions = 0;

	AccessLogEntry(ModuleKey moduleKey, DatabaseAccess dba) {
		super(AccessLogEntry.keyOf(dba));
		this.moduleKey = moduleKey;

		final String name = dba.getName();
		// Keeps only the text after the first colon, e.g. "write:saveOrder" becomes "saveOrder";
		// without a colon indexOf gives -1, so substring(0) keeps the whole name.
		final int idx = name.indexOf(":");
		this.accessName = dba.getName().substring(idx + 1);
		this.createdTime = Clock.systemUTC().millis();
		// describeAccessType throws for an unrecognised access class, so such an entry is never
		// constructed.
		this.accessType = describeAccessType(dba);
	}

	@Override
	protected void finished() {
		// A timed-out access skips reading the database's transient caches.
		if (timedOut) {
			transientCacheInfo = EMPTY_VALUE;
		} else {
			try {
				List<TransientCache> caches = IMDBManager.instance().getIMDB(moduleKey).readTransientCaches();
				if (caches.isEmpty()) {
					transientCacheInfo = EMPTY_VALUE;
				}else {
					StringBuilder builder = new StringBuilder();
					// Joins the caches as "name: number, name: number", with the separator only
					// between items.
					for (Iterator<TransientCache> it = caches.iterator(); it.hasNext();) {
						TransientCache cache = it.next();
						builder.append(cache.getName()).append(": ").append(cache.getCurrentCacheNumber());
						if (it.hasNext()) {
							builder.append(", ");
						}
					}
					transientCacheInfo = builder.toString();
				}
			} catch (DatabaseException de) {
				// A cache-read failure is logged and the field set to "-", so the finish time
				// below is still recorded.
				Logger.fatal(de);
				transientCacheInfo = EMPTY_VALUE;
			}
		}
		// Until finished() runs, finishTime keeps its default of 0.
		finishTime = Clock.systemUTC().millis();
	}

	ModelKey getModelKey() {
		return moduleKey.getModelKey();
	}

	String getAccessType() {
		return accessType;
	}

	String getAccessName() {
		return accessName;
	}

	String getUserName() {
		return userName;
	}

	String getClientName() {
		return clientName;
	}

	@Nullable DatabaseAccess.TxnMetaData getTxnMetaData() {
		return txnMetaData;
	}

	@Nullable DatabaseAccess.TxnLogData getTxnLogData() {
		return txnLogData;
	}

	@Nullable WriteRevisionStatistic getWriteRevisionStatistic() {
		return writeRevisionStatistic;
	}

	long getCreatedTime() {
		return createdTime;
	}

	long getFinishTime() {
		return finishTime;
	}

	int getWaitTime() {
		return waitTime;
	}

	int getExecutionTime() {
		return executionTime;
	}

	int getProcessModelEventsTime() {
		return processModelEventsTime;
	}

	int getCommitTime() {
		return commitTime;
	}

	boolean isTimedOut() {
		return timedOut;
	}

	boolean isSucceeded() {
		return succeeded;
	}

	String getTransientCacheInfo() {
		return transientCacheInfo;
	}

	int getUsersLoggedIn() {
		return usersLoggedIn;
	}

	int getConcurrentTransactions() {
		return concurrentTransactions;
	}

	/**
	 * Gives the live wait in ms while waitTime is still unmeasured, for reporting accesses that
	 * are still queued; once the wait is recorded it returns -1.
	 */
	int elapsedWaitTime() {
		final long createdTime = this.createdTime;
		final int waitTime = this.waitTime;
		if (createdTime != 0 && waitTime < 0) {
			return (int) (Clock.systemUTC().millis() - createdTime);
		}
		return -1;
	}

	/**
	 * Returns -1 before execution starts (start time still 0) and after executionTime is recorded,
	 * so only running executions give a value.
	 */
	int elapsedExecutionTime() {
		final long executionStartTime = this.executionStartTime;
		final int executionTime = this.executionTime;
		if (executionStartTime != 0 && executionTime < 0) {
			return (int) (Clock.systemUTC().millis() - executionStartTime);
		}
		return -1;
	}

	void markTimedOut(DatabaseAccess dba) {
		// For a timed-out access the wait runs from creation up to the timeout.
		this.waitTime = (int) (Clock.systemUTC().millis() - createdTime);
		this.timedOut = true;
		this.captureSessionAndMetaData(dba);
	}

	void markExecutionStarted(DatabaseAccess dba) {
		// Clears an earlier timeout flag, so an access that starts after a timeout is not reported
		// as timed out.
		this.timedOut = false;
		this.executionStartTime = Clock.systemUTC().millis();
		// E.g. created at 1000 and started at 1250 gives a wait of 250 ms.
		this.waitTime = (int) (executionStartTime - createdTime);
		// Logged-in user count and concurrent transaction count are snapshots taken at execution
		// start.
		this.usersLoggedIn = SessionManager.instance().getUsersForCurrentSession();
		this.concurrentTransactions = Transaction.numberOfTransactionCurrentlyRunningFor(moduleKey.getModelKey());
		this.captureSessionAndMetaData(dba);
	}

	void markExecutionFinished(DatabaseAccess dba) {
		this.succeeded = true;
		this.executionEndTime = Clock.systemUTC().millis();
		// Requires markExecutionStarted to have set executionStartTime first.
		this.executionTime = (int) (executionEndTime - executionStartTime);
		this.captureSessionAndMetaData(dba);
		this.txnLogData = dba.getTransactionLogData();
	}

	void markCommitFinished(DatabaseAccess dba) {
		// Measured from commitStartTime, so markModelEventsProcessed must run first; the
		// write-revision time is then subtracted, e.g. 900 ms total with a 300 ms revision gives
		// 600.
		commitTime = (int) (Clock.systemUTC().millis() - commitStartTime);
		writeRevisionStatistic = dba.getWriteRevisionStatistic();
		if (writeRevisionStatistic != null) {
			commitTime -= writeRevisionStatistic.getTime();
		}
	}

	void markModelEventsProcessed() {
		this.commitStartTime = Clock.systemUTC().millis();
		// Event processing spans from the execution end set by markExecutionFinished to now, which
		// also becomes the commit start.
		this.processModelEventsTime = (int) (commitStartTime - executionEndTime);
	}

	void markExecutionFailed() {
		this.succeeded = false;
		// Execution time is still recorded on failure, measured from execution start.
		this.executionTime = (int) (Clock.systemUTC().millis() - executionStartTime);
	}

	@Override
	public String toString() {
		// Without transaction metadata, the id is shown as "-" and the base revision as "0".
		String id = this.txnMetaData == null ? EMPTY_VALUE : Integer.toString(this.txnMetaData.getTxnID());
		String username = userName;
		String clientName = this.clientName;
		String database = String.valueOf(getModelKey());
		String type = accessType;
		String name = accessName;
		String baseRevision = this.txnMetaData == null ? "0" : Integer.toString(this.txnMetaData.getBaseRevision());
		String changedObjectsCount = this.txnLogData == null ? EMPTY_VALUE : Integer.toString(this.txnLogData.getChangedObjectsCount());
		String scheduleStart = LisaTimeUtil.getFormattedTimeStamp(this.createdTime);
		String finishTime = this.finishTime < 0 ? EMPTY_VALUE : LisaTimeUtil.getFormattedTimeStamp(this.finishTime);
		// Unmeasured (-1) durations are printed as zero; the commit time is not part of this line.
		String waitTime = formatDuration(Math.max(this.waitTime, 0));
		String executionTime = formatDuration(Math.max(this.executionTime, 0));
		String processEventsTime = formatDuration(Math.max(this.processModelEventsTime, 0));
		String status = this.timedOut ? "timeout" : EMPTY_VALUE;
		String success = this.succeeded ? "succeeded" : EMPTY_VALUE;

		// Column order: prefix, id, database, user, client, type, name, base revision, changed
		// objects, schedule start, finish, wait, execution, event processing, timeout, success,
		// cache info.
		return "IMDB" +
			SEPARATOR + id +
			SEPARATOR + database +
			SEPARATOR + username +
			SEPARATOR + clientName +
			SEPARATOR + type +
			SEPARATOR + name +
			SEPARATOR + baseRevision +
			SEPARATOR + changedObjectsCount +
			SEPARATOR + scheduleStart +
			SEPARATOR + finishTime +
			SEPARATOR + waitTime +
			SEPARATOR + executionTime +
			SEPARATOR + processEventsTime +
			SEPARATOR + status +
			SEPARATOR + success +
			SEPARATOR + transientCacheInfo;
	}

	/**
	 * The key is the access object's hash code, so every lifecycle call for one access must pass
	 * the same object to reach its entry.
	 */
	static Integer keyOf(DatabaseAccess dba) {
		return dba.hashCode();
	}

	private String describeAccessType(DatabaseAccess dba) {
		// Each more specific type is tested before its broader counterpart, so an object that also
		// matches ReadAccess or WriteAccess still gets the specific label.
		if (dba instanceof UnblockedReadAccess) {
			return "unblocked read";
		} else if (dba instanceof ReadAccess) {
			return "read";
		} else if (dba instanceof DirectWriteAccess) {
			return "direct write";
		} else if (dba instanceof WriteAccess) {
			return "write";
		} else {
			throw new ClassCastException("Unknown Class: " + dba.getClass());
		}
	}

	private void captureSessionAndMetaData(DatabaseAccess dba) {
		try {
			// Uses the session user's anonymous name; "-" when there is no current session.
			this.userName = Optional.ofNullable(SessionManager.currentSessionOrNull())
				.map(s -> s.getSessionUser().getAnonymousUser())
				.orElse(EMPTY_VALUE);
			this.clientName = maskClientAddress(Optional.ofNullable(SessionManager.currentSessionOrNull()).map(Session::getClientName).orElse(EMPTY_VALUE));
		} catch (Exception e) {
			Logger.fatal(e);
		}
		this.txnMetaData = dba.getTransactionMetaData();
	}

	// Zeroes the last byte (IPv4) or last two bytes (IPv6) of the client address
	private String maskClientAddress(String hostAndPort) {
		if (EMPTY_VALUE.equals(hostAndPort)) {
			return EMPTY_VALUE;
		} else {
			try {
				HostAndPort hnp = HostAndPort.fromString(hostAndPort);
				String host = hnp.getHost();
				// A missing port becomes 0.
				int port = hnp.hasPort() ? hnp.getPort() : 0;

				String masked = "";
				InetAddress addr = InetAddress.getByName(host);
				if (addr instanceof Inet4Address) {
					byte[] binary = addr.getAddress();
					binary[binary.length - 1] = 0;
					masked = InetAddress.getByAddress(binary).getHostAddress();
				} else if (addr instanceof Inet6Address) {
					byte[] binary = addr.getAddress();
					binary[binary.length - 1] = 0;
					binary[binary.length - 2] = 0;
					masked = InetAddress.getByAddress(binary).getHostAddress();
				}

				return masked + ":" + port;
			} catch (UnknownHostException | IllegalArgumentException e) {
				return EMPTY_VALUE;
			}
		}
	}

	/**
	 * Formats as seconds, a comma, then the ms remainder prefixed with "000" and cut by
	 * FormatUtil.right to width 3; e.g. 12345 gives seconds 12 and remainder 345.
	 */
	private static String formatDuration(int millis) {
		return millis / 1000 + "," + FormatUtil.right("000" + millis % 1000, 3);
	}

}
