/*
 * Database user session for XMLA clients with a one-hour timeout. create first loads the session
 * user through CalnoLioDatabaseUserSession.fetchSessionUser, using the credentials' user name and
 * model key plus the security manager's user object id. It then builds the session and calls
 * postConstruction, which registers it with the session manager as a database user session.
 */
package com.calnolio.sarah.server.session;

import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.user.shared.misc.SessionUser;

import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

public class XMLASession extends DatabaseUserSession
{
	/**
	 * 3600000 ms, that is 60 minutes, returned by getTimeout.
	 */
	private static final long timeoutMillis = 3600000L;

	public static XMLASession create(LNFCSession.SessionUserProvider sessionUserProvider, DatabaseCredentials databaseCredentials,
									 String clientName, UserSecurityManager securityManager)
			throws DatabaseException, TimeoutException, DatabaseAccessException, LNAuthenticateException {
		SessionUser sessionUser = CalnoLioDatabaseUserSession.fetchSessionUser(sessionUserProvider, databaseCredentials.getUserName().stringValue(),
				databaseCredentials.getModelKey(), securityManager.getUserObjectID());
		XMLASession xmlaSession = new XMLASession(databaseCredentials.getModelKey(), sessionUser, clientName, securityManager);
		// Runs after the constructor has returned, so the session is registered only once fully
		// built; the private constructor leaves create as the only way in.
		xmlaSession.postConstruction();
		return xmlaSession;
	}

	private XMLASession(@NotNull ModelKey key, SessionUser sessionUser, String clientName, UserSecurityManager securityManager)
			throws TimeoutException, DatabaseException, DatabaseAccessException, LNAuthenticateException {
		super(key, sessionUser, clientName, securityManager);
	}

	@Override
	public long getTimeout() {
		return timeoutMillis;
	}

	@Override
	protected void postConstruction() {
		super.postConstruction();
		// Registration follows the superclass setup, so the session manager receives an
		// initialized session.
		SessionManager.instance().addDatabaseUserSession(this);
	}
}
