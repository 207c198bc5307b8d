/*
 * Abstract base for client sessions tied to a database model key, adding a static helper that
 * loads a session user inside a read access on that model before a session is constructed.
 */
package com.calnolio.sarah.server.session;

import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.user.shared.misc.SessionUser;

import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * A common session for all interfaces with IMDB access
 */
public abstract class CalnoLioDatabaseUserSession extends DatabaseUserSession
		implements CalnoLioClientSession {

	/**
	 * Inside the read access the provider resolves the user for id, and the access result is cast
	 * back to SessionUser; timeout and database exceptions from execute reach the caller.
	 */
	static SessionUser fetchSessionUser(LNFCSession.SessionUserProvider sessionUserProvider, String name, ModelKey key, long id) throws TimeoutException, DatabaseException, DatabaseAccessException {
		return (SessionUser) execute(key, new SarahReadAccess(name, "getSessionUser") {
			@Override
			public void execute() {
				setResult(sessionUserProvider.getSessionUser(id));
			}
		});
	}


	protected CalnoLioDatabaseUserSession(@NotNull ModelKey key, SessionUser sessionUser, String clientName, UserSecurityManager securityManager) throws DatabaseException, LNAuthenticateException {
		super(key, sessionUser, clientName, securityManager);
	}

}
