/*
 * Adds sessions to the authentication servlet. executeRequest looks up the request's session by ID
 * and binds it to the current thread around the inherited request handling. A finally block always
 * unbinds it again. authenticate reuses an existing session when the request carries a session ID.
 * Otherwise it runs full authentication and then the subclass's createSession, and it translates
 * each database or login failure into an LNAuthenticateException. Lombok's @SneakyThrows lets
 * checked exceptions pass through methods that do not declare them.
 */
package com.calnolio.sarah.servlet.web.session;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionAccessRequest;
import com.calnolio.lisa.web.shared.UserAlreadyLoggedInException;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.modelaccess.LoginBlockedException;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.servlet.web.AbstractAuthenticationJettyServlet;

import ln.base_data.exception.LNException;
import ln.base_lang.ErrorCodeOwner;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;

import lombok.SneakyThrows;

public abstract class SessionJettyServlet<E extends SessionAccessRequest> extends AbstractAuthenticationJettyServlet<E> {

	@Override
	@SneakyThrows
	protected HTTPResponse executeRequest(E request, HTTPExecutionContext executionContext) {
		Session session = SessionManager.instance().getSession(request.getSessionID());
		HTTPResponse httpResponse;
		// Requests without a known session run without binding. Binding happens only when the
		// lookup found a session.
		if (session != null) {
			SessionManager.instance().registerCurrentThread(session);
		}
		try {

			httpResponse = super.executeRequest(request, executionContext);

		} finally {
			// Because this runs in finally, the thread is released from the session even when
			// request handling throws.
			if (session != null) {
				SessionManager.unregisterCurrentThreadIfPossible(session);
			}
		}

		return httpResponse;
	}

	@Override
	@SneakyThrows
	protected void authenticate(E request, HTTPExecutionContext context) throws LNAuthenticateException {
		String sessionID = request.getSessionID();

		// A non-empty session ID means the caller continues an existing session. The looked-up
		// session, which may be null, is passed to validateSession together with the access type.
		if (!StringUtil.isEmpty(sessionID)) {
			Session session = SessionManager.instance().getSession(sessionID);
			validateSession(getDatabaseAccessType(request), context, session);
		} else {
			// Credentials are checked first, and only a successful check reaches createSession.
			// The session that createSession returns is ignored here.
			super.authenticate(request, context);
			try {

				createSession(request, context);

			} catch (DatabaseException e) {
				Logger.fatal(e);
				// Database errors keep their own message data and error code.
				throw new LNAuthenticateException(e.getMessageData(), e.getErrorCode());
			} catch (DatabaseAccessException e) {
				Logger.fatal(e);
				// An access failure takes the error code of its target exception when that target
				// owns one. Otherwise it becomes a generic technical error.
				if (e.getTargetException() instanceof ErrorCodeOwner) {
					ErrorCodeOwner ecOwner = (ErrorCodeOwner) e.getTargetException();
					throw new LNAuthenticateException(LNException.getMessageDataFrom(e), ecOwner.getErrorCode());
				} else {
					throw LNAuthenticateException.createTechnicalError(LNException.getMessageDataFrom(e));
				}
			} catch (TimeoutException e) {
				// A timeout is logged at info level and reported as a technical error.
				SarahLogger.infoTimeout(e);
				throw LNAuthenticateException.createTechnicalError(e.getMessageData());
			} catch (IllegalUserActionException e) {
				throw new LNAuthenticateException(e.getMessageData(), e.getErrorCode());
			} catch (LoginBlockedException e) {
				// A blocked login is logged as a failed login and is reported as a technical
				// error, not with its own code.
				SarahLogger.loginFailed(context.getClientName(), context.getCredentials(), e);
				throw LNAuthenticateException.createTechnicalError(e.getMessageData());
			} catch (UserAlreadyLoggedInException e) {
				// A user who is already logged in gets a dedicated authentication error after the
				// failed login is logged.
				SarahLogger.loginFailed(context.getClientName(), context.getCredentials(), e);
				throw LNAuthenticateException.createUserAlreadyLoggedIn(e);
			}
		}
	}

	/**
	 * authenticate discards the returned session, so an implementation must make it reachable
	 * itself. LNSAJettyServlet does this by storing the session ID on the request.
	 */
	protected abstract Session createSession(
			E request, HTTPExecutionContext context) throws
			DatabaseAccessException, DatabaseException, TimeoutException, LNAuthenticateException, UserAlreadyLoggedInException, LoginBlockedException;
}
