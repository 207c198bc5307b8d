package com.calnolio.sarah.server.session;

import com.calnolio.permission.UserSecurityManager;
import com.calnolio.user.shared.misc.SessionUser;

/**
 * Timeouts are in milliseconds.
 */
public interface Session {

	byte LOGIN_RICH_CLIENT = 1;
	
	String getSessionID();

	String getClientName();

	SessionUser getSessionUser();

	UserSecurityManager getSecurityManager();

	/**
	 * Destroys this session so that all resources can be freed.
	 */
	void destroy();

	/**
	 * @return the timeout of this session in milliseconds.
	 */
	long getTimeout();
	/**
	 * @return the status of the instance.
	 */
	String getStatus();
	
	/**
	 * Tells whether this session is still valid. getValidSessions uses it to filter sessions.
	 */
	boolean isSessionValid();

}
