// Stand-in for the maker's library com.calnolio.user: UserType with the members the project calls, values held in memory.
package com.calnolio.user.shared.datamodel;

public enum UserType {
	CALNOLIO_CERTIFIED_PROFESSIONAL, SERVER_ADMINISTRATOR, USER;

	public Object getDisplayName() {
		return null;
	}
}
