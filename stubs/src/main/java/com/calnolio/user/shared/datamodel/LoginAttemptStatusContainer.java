// Stand-in for the maker's library com.calnolio.user: LoginAttemptStatusContainer with the members the project calls, values held in memory.
package com.calnolio.user.shared.datamodel;

public class LoginAttemptStatusContainer {

	public Object getLastLogin() {
		return null;
	}

	public java.util.List<com.calnolio.user.shared.datamodel.LoginAttemptContainer> getFailedAttempts() {
		return null;
	}
}
