// Stand-in for the maker's library com.calnolio.user: UserAdministrationRole with the members the project calls, values held in memory.
package com.calnolio.user.shared.datamodel.role.useradministraton;

public enum UserAdministrationRole {
	MASTER, NO_ACCESS, OBSERVER;

	public static com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole[] getRolesToShow() {
		return null;
	}

	public boolean isMaster() {
		return false;
	}
}
