// Stand-in for the maker's library com.calnolio.user: PermissionData with the members the project calls, values held in memory.
package com.calnolio.user.shared.datamodel;

public class PermissionData {

	public com.calnolio.permission.PermissionStore getPermissionStore() {
		return null;
	}

	public com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole getUserAdministrationRole() {
		return null;
	}
}
