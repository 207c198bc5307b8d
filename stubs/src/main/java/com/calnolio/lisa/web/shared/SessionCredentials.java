// Stand-in for the maker's library com.calnolio.lisa.web: credentials that name an existing session by its id (cookie).
package com.calnolio.lisa.web.shared;

public class SessionCredentials extends Credentials {

	private static final String COOKIE_NAME = "SESSIONID";

	private final String sessionID;

	public SessionCredentials(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public static String createSessionCookie(String sessionID) {
		return COOKIE_NAME + "=" + sessionID;
	}

	public static String getSessionIDFromCookie(String cookie) {
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			String p = part.trim();
			if (p.startsWith(COOKIE_NAME + "=")) {
				return p.substring(COOKIE_NAME.length() + 1);
			}
		}
		return null;
	}
}
