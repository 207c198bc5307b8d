// Stand-in for the maker's library com.calnolio.user: the roles of a user: for administering users and for reaching databases.
package com.calnolio.user.shared.datamodel.role;

import java.io.Serializable;

import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;

public class RoleStore implements Serializable {

	private static final long serialVersionUID = 1L;

	private final UserAdministrationRole userAdministrationRole;
	private final DatabaseAccessRole databaseAccessRole;

	public RoleStore(UserAdministrationRole userAdministrationRole, DatabaseAccessRole databaseAccessRole) {
		this.userAdministrationRole = userAdministrationRole;
		this.databaseAccessRole = databaseAccessRole;
	}

	public UserAdministrationRole getUserAdministrationRole() {
		return userAdministrationRole;
	}

	public DatabaseAccessRole getDatabaseAccessRole() {
		return databaseAccessRole;
	}
}
