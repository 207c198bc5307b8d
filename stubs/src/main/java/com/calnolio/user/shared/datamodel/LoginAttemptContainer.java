// Stand-in for the maker's library com.calnolio.user: LoginAttemptContainer with the members the project calls, values held in memory.
package com.calnolio.user.shared.datamodel;

public class LoginAttemptContainer {

	public boolean isAggregated() {
		return false;
	}

	public Object getAttemptTime() {
		return null;
	}

	public Object getAggregatedAttempts() {
		return null;
	}
}
