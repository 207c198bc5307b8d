// Stand-in for the maker's library com.calnolio.user: how a user may reach a database (edit, only look, not at all).
package com.calnolio.user.shared.datamodel.role.databaseaccess;

public enum DatabaseAccessRole implements com.calnolio.user.shared.datamodel.role.RoleManagerFactory<DatabaseAccessRole, Object> {
	EDITOR, NO_ACCESS, OBSERVER;

	public boolean isEditor() {
		return this == EDITOR;
	}

	/** The roles that can be chosen under the given licence (all of them). */
	public static DatabaseAccessRole[] getRolesToShow(com.calnolio.lisa.license.License license) {
		return values();
	}

	/** Whether the role gives any access to the database. */
	public boolean hasRole() {
		return this != NO_ACCESS;
	}
}
