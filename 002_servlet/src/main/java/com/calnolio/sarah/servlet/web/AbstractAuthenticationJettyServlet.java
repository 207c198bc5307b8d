package com.calnolio.sarah.servlet.web;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.web.shared.AccessRequest;
import com.calnolio.lisa.web.shared.AdminCredentials;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.JettyServlet;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.server.DatabaseAccessType;
import com.calnolio.user.shared.misc.SessionUser;

import ln.base_data.exception.LNException;
import ln.base_data.time.point.UTC;
import ln.base_lang.ErrorCodeOwner;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;

import org.jetbrains.annotations.Nullable;

/**
 * Base for servlets whose requests are authenticated before they run. The subclass builds the
 * credentials from the request; they are kept in the execution context and checked: a session ID
 * against the session manager, database credentials against the user model of their database,
 * admin credentials against the user model of the system database. After a successful check the
 * context carries the user, the security manager and the user's formats.
 */
public abstract class AbstractAuthenticationJettyServlet<E extends AccessRequest> extends JettyServlet<E> {

	@Override
	protected void authenticate(E request, HTTPExecutionContext context) throws LNAuthenticateException {
		checkApplicationIsRunning(request);
		Credentials credentials = createCredentials(request, context);
		// Null credentials mean the request needs no login.
		if (credentials != null) {
			context.setCredentials(credentials);
			validateCredentialsAndFillContext(request, context);
		}
	}

	/**
	 * Null when the request runs without login.
	 */
	@Nullable
	protected abstract Credentials createCredentials(E request, HTTPExecutionContext context) throws LNAuthenticateException;

	protected abstract DatabaseAccessType getDatabaseAccessType(E request);

	protected void validateCredentialsAndFillContext(E request, HTTPExecutionContext context) throws LNAuthenticateException {
		Credentials credentials = context.getCredentials();
		if (credentials instanceof SessionCredentials) {
			validateSession(getDatabaseAccessType(request), context,
					SessionManager.instance().getSession(((SessionCredentials) credentials).getSessionID()));
		} else if (credentials instanceof DatabaseCredentials) {
			fillContext(context, authorizeDatabaseCredentials((DatabaseCredentials) credentials, getDatabaseAccessType(request)));
		} else if (credentials instanceof AdminCredentials) {
			fillContext(context, authorizeAdminCredentials((AdminCredentials) credentials, getDatabaseAccessType(request)));
		} else {
			throw new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER_OR_PASSWORD);
		}
	}

	/**
	 * Sets the last login time of the session's user to now. Runs as the session create callback,
	 * so the user is read from the session's model in a write access of its own.
	 */
	public static void updateLastLogin(UserSecurityManager userSecurityManager, DatabaseAccessType access, String clientInterfaceName,
			LNFCSession session) throws DatabaseAccessException, TimeoutException, DatabaseException {
		long userObjectID = userSecurityManager.getUserObjectID();
		SarahWriteAccess writeAccess = new SarahWriteAccess(session.getSessionUser().getAnonymousUser(), "updateLastLogin " + clientInterfaceName) {
			@Override
			protected void execute() {
				User user = (User) IdentifiableManager.current().getIdentifiableThrowRuntimeException(userObjectID);
				user.setLastLoginTime(UTC.now());
			}
		};
		IMDBManager.instance().getBaseIMDB(session.getModelKey()).getDatabaseAccessExecutor().execute(writeAccess);
	}

	/**
	 * Must run inside an access on the model that holds the user.
	 */
	public static SessionUser getSessionUser(long userObjectId) {
		return ((User) IdentifiableManager.current().getIdentifiableThrowRuntimeException(userObjectId)).getSessionUser();
	}

	private static SessionUser authorizeDatabaseCredentials(DatabaseCredentials credentials, DatabaseAccessType access) throws LNAuthenticateException {
		String userName = credentials.getUserName().stringValue();
		SarahReadAccess readAccess = new SarahReadAccess(userName, "authorize") {
			@Override
			protected void execute() throws Exception {
				User user = ((ModelRoot) getRoot()).getUserModel().authorize(userName, credentials, access);
				if (user == null) {
					throw invalidUser(credentials);
				}
				setResult(user.getSessionUser());
			}
		};
		try {
			return (SessionUser) IMDBManager.instance().getBaseIMDB(credentials.getModelKey()).getDatabaseAccessExecutor().execute(readAccess);
		} catch (DatabaseAccessException e) {
			if (e.getTargetException() instanceof LNAuthenticateException) {
				throw (LNAuthenticateException) e.getTargetException();
			} else if (e.getTargetException() instanceof ErrorCodeOwner) {
				throw new LNAuthenticateException(LNException.getMessageDataFrom(e), ((ErrorCodeOwner) e.getTargetException()).getErrorCode());
			}
			throw LNAuthenticateException.createTechnicalError(LNException.getMessageDataFrom(e));
		} catch (TimeoutException e) {
			SarahLogger.infoTimeout(e);
			throw LNAuthenticateException.createTechnicalError(e.getMessageData());
		} catch (DatabaseException e) {
			throw LNAuthenticateException.createTechnicalError(e.getMessageData());
		}
	}

	private static SessionUser authorizeAdminCredentials(AdminCredentials credentials, DatabaseAccessType access) throws LNAuthenticateException {
		try {
			return SystemDatabase.executeReadAccessOnUserIMDB(() -> {
				User user = UserModelHolder.current().getUserModel().getUser(credentials.getUserName().stringValue());
				if (user == null) {
					throw invalidUser(credentials);
				}
				user.authorize(access, credentials);
				return user.getSessionUser();
			});
		} catch (RuntimeException e) {
			// The access wraps what its body throws; a refused login goes on as it is.
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				if (cause instanceof LNAuthenticateException) {
					throw (LNAuthenticateException) cause;
				}
			}
			throw e;
		}
	}

	private static LNAuthenticateException invalidUser(Credentials credentials) {
		LNAuthenticateException exception = new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER);
		exception.setAttemptedUserName(credentials.getUserName());
		return exception;
	}

	/**
	 * Fills the context like a validated session does, from the authorized user.
	 */
	private static void fillContext(HTTPExecutionContext context, SessionUser sessionUser) {
		context.setUserInformation(sessionUser.getName(), sessionUser.getAnonymousUser());
		context.setSecurityManager(sessionUser.createSecurityManager());
		context.setUILanguageTag(UILocale.getUILocale(sessionUser.getUiLocaleKey()).getUILanguageTag());
		context.setUIDateFormat(UIDateFormat.valueOf(sessionUser.getUIDateFormatKey()));
		context.setUINumberFormat(UINumberFormat.valueOf(sessionUser.getUiNumberFormatKey()));
		context.setUINegativeNumberFormat(UINegativeNumberFormat.valueOf(sessionUser.getUiNegativeNumberFormatKey()));
	}
}
