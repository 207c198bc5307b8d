// Stand-in for the maker's library com.calnolio.user: a user's login attempts: the last login (NIL, as no login is recorded) and the list of failed attempts (kept, empty until added to).
package com.calnolio.user.shared.datamodel;

public class LoginAttemptStatusContainer implements java.io.Serializable {

	private final ln.base_data.time.point.UTC lastLogin = ln.base_data.time.point.UTC.NIL;

	/** The last successful login, NIL for none (this stand-in records no logins). */
	public ln.base_data.time.point.UTC getLastLogin() {
		return lastLogin;
	}

	private final java.util.List<com.calnolio.user.shared.datamodel.LoginAttemptContainer> failedAttempts = new java.util.ArrayList<>();

	public java.util.List<com.calnolio.user.shared.datamodel.LoginAttemptContainer> getFailedAttempts() {
		return failedAttempts;
	}
}
