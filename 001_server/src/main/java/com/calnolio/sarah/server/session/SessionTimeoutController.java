/*
 * Runs as a daemon thread, started once the application reaches RUNNING, that repeatedly expires
 * idle sessions and releases idle databases. Each pass walks all sessions, then all IMDBs, and
 * keeps the earliest pending deadline in nextTimeout; the thread then sleeps until that deadline.
 * Client sessions are not dropped at once: they first get a forced-logout notice and a grace
 * period, and are removed only if still present afterwards. requestStop and wakeUp set a flag and
 * interrupt the thread only while it is sleeping.
 */
package com.calnolio.sarah.server.session;

import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import ln.application.ApplicationState;
import ln.application.ApplicationStateListener;
import ln.base_concurrency.DaemonThread;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_data.time.TimeUtil;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;

import org.jetbrains.annotations.NotNull;

class SessionTimeoutController
		extends DaemonThread
		implements ApplicationStateListener {

	/**
	 * Grace period announced to a client before its session is removed; the follow-up check is
	 * scheduled 5000 ms later, so 65000 ms after the notice.
	 */
	private static final long forcedLogoutDelayMillis = 60000L;
	private volatile int timeoutCount = 0;
	private volatile boolean stopRequested = false;
	private volatile boolean sleeping = false;
	private volatile boolean wakeRequested = false;

	SessionTimeoutController() {
		super("SessionTimeoutController");
	}

	@Override
	public void applicationStateChanged(ApplicationState state) {
		if (state == ApplicationState.RUNNING) {
			start();
		}
	}


	public void work()
			throws Exception {

		while (!stopRequested) {
			// Cleared at the start of each pass, so a wakeUp arriving during the scan skips the
			// following sleep and starts another pass at once.
			wakeRequested = false;
			// Stays at Long.MAX_VALUE when nothing is pending, so the sleep lasts until wakeUp or
			// requestStop interrupts it.
			long nextTimeout = Long.MAX_VALUE;
			{
				SessionManager sm = SessionManager.instance();
				for (Session session : sm.getAllSessions()) {
					long now = System.currentTimeMillis();
					long lastAccessTime = sm.getLastAccessTime(session);
					long sessionTimeout = session.getTimeout();

					// a negative timeout means the session never times out
					if (sessionTimeout < 0) {
						continue;
					}

					// handle session timeout, if any
					if (lastAccessTime + sessionTimeout <= now) {
						if (session instanceof CalnoLioClientSession) {
							// check if forced logout already notified
							long forcedLogoutTime = sm.getForcedLogoutTime(session);
							// A negative forced-logout time means no notice has been sent for this
							// session yet.
							if (forcedLogoutTime < 0) {
								// no forced logout planned; notify client and wait for it to logout
								((CalnoLioClientSession) session).notifyForcedLogout(forcedLogoutDelayMillis);
								long forceNextCheck = System.currentTimeMillis() + forcedLogoutDelayMillis + 5000L;
								sm.setForcedLogoutTime(session, forceNextCheck);
								nextTimeout = Math.min(nextTimeout, forceNextCheck);

							} else if (forcedLogoutTime <= now) {
								// client did not log out even within forced logout time; remove session
								expireSession(session, lastAccessTime);

							} else {
								// client has not yet logged out, but still within grace period
								nextTimeout = Math.min(nextTimeout, forcedLogoutTime);
							}

						} else {
							// other session type; just remove
							expireSession(session, lastAccessTime);
						}

					} else {
						// no timeout yet
						nextTimeout = Math.min(nextTimeout, lastAccessTime + sessionTimeout);
					}
				}
			}

			if (stopRequested) {
				break;
			}

			// handle database timeouts
			{
				for (ModuleIMDB imdb : IMDBManager.instance().getAllIMDBs(true)) {
					// Only databases with timeouts enabled, currently loaded and without any user
					// session are candidates; idle time counts from the last transaction, e.g. a
					// 15 minute setting gives 900000 ms.
					if (imdb.getDatabase().doTimeout() &&
							imdb.getStateManager().isLoaded() && !SessionManager.instance().getAllDatabaseUserSessions(imdb.getModuleKey().getModelKey()).hasNext()) {
						// timeout relevant, database is loaded but not used by any session - check for actual timeout

						long timeout = imdb.getDatabase().getConfig().getTimeoutInMinutes() * 60L * 1000L;
						long now = System.currentTimeMillis();
						long nextTimeout2 = imdb.getStateManager().getLastTransactionTime() + timeout;

						if (nextTimeout2 <= now) {
							// timeouted, free database
							try {
								SarahLogger.infoDatabaseTimeout(TextBlock.safeValueOf(imdb.getModuleKey() + " timeouted, last transaction was "
										+ TimeUtil.legacyLongToUTC(imdb.getStateManager().getLastTransactionTime()).
												format(BaseLocaleManager.getDataFormatContext()).stringValue()
								));

								DatabaseUtils.releaseIMDB(imdb);

							} catch (DatabaseException e) {
								Logger.fatal(UIText.textDE(
										"Fehler beim automatischen Herunterfahren der Datenbank '%1'!").
												param("%1", imdb.getModuleKey().getModelKey().getName()).
												build(),
										e
								);
							} catch (InterruptedException e) {
								// Interruption ends work by propagating instead of being logged
								// like a database failure.
								throw e;
							}

						} else {
							// still within timeout, register next timeout
							nextTimeout = Math.min(nextTimeout, nextTimeout2);
						}
					}
				}
			}

			if (stopRequested) {
				break;
			}

			// sleep till next timeout
			try {
				long sleepTime = nextTimeout - System.currentTimeMillis();
				if (sleepTime > 0) {
					// The flag is set before the request flags are checked: a request arriving
					// earlier is seen by the check, one arriving later sees sleeping and
					// interrupts.
					sleeping = true;
					if (!stopRequested && !wakeRequested) {
						sleep(sleepTime);
					}
				}

			} catch (InterruptedException ignored) {

			} finally {
				sleeping = false;
			}
		}
	}

	/**
	 * The stop flag is checked between the phases and before sleeping; the interrupt is sent only
	 * while the thread is in its sleep phase.
	 */
	void requestStop() {
		stopRequested = true;
		if (sleeping) {
			interrupt();
		}
	}

	void wakeUp() {
		wakeRequested = true;
		if (sleeping) {
			interrupt();
		}
	}

	int getTimeoutCount() {
		return timeoutCount;
	}


	private void expireSession(@NotNull Session session, long lastAccessTime) {
		// Logging and counting happen only if removeSession reports a removal, so a session
		// already gone is not counted. Example: a last access 125500 ms ago is logged as 125 secs.
		if (SessionManager.instance().removeSession(session.getSessionID())) {
			long sessionLastAccess = (System.currentTimeMillis() - lastAccessTime) / 1000;

			SarahLogger.infoSessionTimeout(TextBlock.safeValueOf(session.getSessionUser().getName()
					+ " timeouted, last access was " + sessionLastAccess + " secs ago."));
			timeoutCount++;
		}
	}
}
