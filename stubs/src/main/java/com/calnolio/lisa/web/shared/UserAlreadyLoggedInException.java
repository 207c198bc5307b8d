// Stand-in for the maker's library com.calnolio.lisa.web: the user already has a session, and the login was told not to replace it.
package com.calnolio.lisa.web.shared;

public class UserAlreadyLoggedInException extends Exception {

	private final int lockedObjectCount;

	public UserAlreadyLoggedInException(String message, int lockedObjectCount) {
		super(message);
		this.lockedObjectCount = lockedObjectCount;
	}

	public int getLockedObjectCount() {
		return lockedObjectCount;
	}
}
