// Stand-in for the maker's library com.calnolio.lisa.web: what a login does when the user already has a session.
package com.calnolio.lisa.web.shared;

public enum SessionHandlingType {
	ABORT, NEW_SESSION, KILL_EXISTING_SESSION
}
