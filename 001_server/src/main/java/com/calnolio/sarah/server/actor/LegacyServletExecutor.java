/*
 * Runs a legacy servlet access request for the calling client session on a separate executor and
 * returns its outcome as a promise. executeServlet resolves the session through ServerActorUtil,
 * then hands a runnable to StageApplicationComponent that sets the user's locale, registers the
 * thread with the SessionManager, attaches the session's security manager and executes the
 * request. Registration, security manager and thread context are then undone in nested finally
 * blocks. Results and exceptions alike are wrapped in a ServletResponseBeamable and posted back
 * through postRunnable to complete the pending promise. Exceptions that own target exceptions are
 * unwrapped to their root cause and mapped to a ServerAccessException.
 */
package com.calnolio.sarah.server.actor;

import com.calnolio.actor.Actor;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.shared.actor.legacyservletaccess.AccessRequestBeamable;
import com.calnolio.sarah.shared.actor.legacyservletaccess.LegacyServletExecutorApi;
import com.calnolio.sarah.shared.actor.legacyservletaccess.ServletResponseBeamable;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.delayedExecution.RequestScheduledForDelayedExecutionException;
import com.calnolio.user.shared.misc.SessionUser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import ln.base_lang.ErrorCodeOwner;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;
import ln.base_log.Logger;
import ln.base_util.TargetExceptionOwner;
import ln.imdb.TimeoutException;
import ln.imdb.txn.TransactionCanceledException;

import calnolio.plaf.jre.service.imdb.threading.ThreadContext;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public class LegacyServletExecutor extends Actor implements LegacyServletExecutorApi {
	
	public LegacyServletExecutor() {
		super(ACTOR_ADDRESS, "LegacyServletExecutor");
	}
	
	@NotNull
	@Override
	public Promise<ServletResponseBeamable> executeServlet(@NotNull AccessRequestBeamable accessRequestBeamable) {
		// When no valid client session exists, executeWithSession returns a failed promise and
		// this lambda never runs, so nothing is scheduled.
		return ServerActorUtil.executeWithSession(this, session -> {
			final PendingPromise<ServletResponseBeamable> pendingPromise = promisePending();
			
			final Runnable servletRunnable = () -> {
				// Captured before locale and session state are changed, so the outer finally can
				// put the thread back as it was.
				ThreadContext threadContext = ThreadContext.fetchFromCurrentThread();
				applyUserLocale(session.getSessionUser(), accessRequestBeamable.modelLocaleKey());
				try {
					try {
						SessionManager.instance().registerCurrentThread(session);
						// Only database user sessions are checked against a blocked server; the
						// thrown exception is handled by the catch blocks below like any other
						// failure.
						if (session instanceof DatabaseUserSession) {
							DurationPredictionManager.checkServerBlockedAndThrowException();
						}
						com.calnolio.permission.SecurityManager.attachSecurityManager(session.getSecurityManager());
						
						Object result = session.executeRequest(accessRequestBeamable.getAccessRequest());
						completePromise(pendingPromise, result);
					} catch (TimeoutException ex) {
						SarahLogger.infoTimeout(ex);
						completePromise(pendingPromise, ex);
					} catch (LNAuthenticateException ex) {
						completePromise(pendingPromise, new ServerAccessException(ex, ex.getErrorCode(), ex.getErrorType()));
					} catch (ServerAccessException ex) {
						completePromise(pendingPromise, resolveAccessException(ex));
					} catch (RuntimeException | Error ex) {
						if (ex instanceof TargetExceptionOwner) {
							completePromise(pendingPromise, resolveAccessException((TargetExceptionOwner) ex));
						} else {
							Logger.fatal(ex);
							completePromise(pendingPromise, wrapWithStackTrace(ex));
						}
					} finally {
						// Guarded so the cleanup is skipped when registration never took place,
						// for example when registerCurrentThread itself threw.
						if (SessionManager.isThreadRegistered()) {
							SessionManager.unregisterCurrentThreadIfPossible(session);
						}
						if (com.calnolio.permission.SecurityManager.getIfPresent() != null) {
							com.calnolio.permission.SecurityManager.detachSecurityManager();

						}
					}
				} finally {
					// reset context to previous state
					threadContext.restoreToCurrentThread();
				}
			};
			// The promise is returned at once; it is completed later when the runnable finishes.
			StageApplicationComponent.getInstance().executeActorServletRequest(servletRunnable);
			return pendingPromise;
		});
	}

	/**
	 * Applies the session user's UI locale settings and the model locale to the current thread.
	 */
	private void applyUserLocale(SessionUser sessionUser, String modelLocaleKey) {
		UILocaleManager.setThreadUILanguage(UILocale.getUILocale(sessionUser.getUiLocaleKey()).getUILanguageTag());
		UILocaleManager.setThreadUINumberFormat(UINumberFormat.valueOf(sessionUser.getUiNumberFormatKey()));
		UILocaleManager.setThreadUINegativeNumberFormat(UINegativeNumberFormat.valueOf(sessionUser.getUiNegativeNumberFormatKey()));
		UILocaleManager.setThreadUIDateFormat(UIDateFormat.valueOf(sessionUser.getUIDateFormatKey()));
		ModelLocaleManager.setThreadModelLocaleKey(modelLocaleKey);
	}

	/**
	 * Checks run in order: an ErrorCodeOwner root keeps its code and error object, a canceled or
	 * delayed-execution root gets a null code with itself as the object, any other root is sent as
	 * stack trace text, and with no root at all the owner itself is wrapped.
	 */
	private Throwable resolveAccessException(TargetExceptionOwner ex) {
		Throwable rootCause = findRootCause(ex);
		logFatalError(rootCause, ex);
		if (rootCause instanceof ErrorCodeOwner) {
			return new ServerAccessException(rootCause, ((ErrorCodeOwner) rootCause).getErrorCode(), ((ErrorCodeOwner) rootCause).getErrorObject());
		} else if (rootCause instanceof TransactionCanceledException || rootCause instanceof RequestScheduledForDelayedExecutionException) {
			return new ServerAccessException(rootCause, null, rootCause);
		} else if (rootCause != null) {
			return wrapWithStackTrace(rootCause);
		} else {
			return wrapWithStackTrace((Throwable) ex);
		}
	}
	
	private ServerAccessException wrapWithStackTrace(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		throwable.printStackTrace(new PrintWriter(stringWriter));
		String targetStackTrace = stringWriter.toString();
		return new ServerAccessException(throwable, null, targetStackTrace);
	}
	
	private void logFatalError(Throwable rootCause, TargetExceptionOwner ex) {
		// If the chain yields no root cause, the owning exception itself is logged.
		Throwable ex2do = Objects.requireNonNullElseGet(rootCause, () -> (Throwable) ex);
		Logger.fatal(ex2do);
		// An out-of-memory root cause additionally dumps the stack traces of all database user
		// sessions.
		if (rootCause instanceof OutOfMemoryError) {
			SessionManager.instance().logAllDatabaseUserSessionStackTraces((OutOfMemoryError) rootCause);
		}
	}
	
	private Throwable findRootCause(TargetExceptionOwner e) {
		// Resolve e to root cause:
		Throwable rootCause = e.getTargetException();
		// Follows the chain while each link is itself an owner with a non-null target; for A
		// owning B owning plain C the result is C, and for A owning B whose target is null the
		// result is B.
		while (rootCause instanceof TargetExceptionOwner && ((TargetExceptionOwner) rootCause).getTargetException() != null) {
			rootCause = ((TargetExceptionOwner) rootCause).getTargetException();
		}
		return rootCause;
	}
	
	private void completePromise(PendingPromise<ServletResponseBeamable> pendingPromise, Object result) {
		ServletResponseBeamable responseBeamable = new ServletResponseBeamable(result);
		// Completion is posted through postRunnable rather than done directly on the thread that
		// ran the request.
		postRunnable(() -> pendingPromise.ok(responseBeamable));
	}
}
