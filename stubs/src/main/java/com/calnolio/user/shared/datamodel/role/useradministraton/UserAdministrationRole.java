// Stand-in for the maker's library com.calnolio.user: how a user may administer users (master, only look, not at all).
package com.calnolio.user.shared.datamodel.role.useradministraton;

public enum UserAdministrationRole implements com.calnolio.user.shared.datamodel.role.RoleManagerFactory<UserAdministrationRole, Object> {
	MASTER, NO_ACCESS, OBSERVER;

	public static com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole[] getRolesToShow() {
		return values();
	}

	public boolean isMaster() {
		return this == MASTER;
	}
}
