// Stand-in for the maker's library com.calnolio.user: a user's permissions at a point in time: none is made, as no permission history is recorded (UserMetaDataService answers that there is no event source); it has no permission store and no administration role.
package com.calnolio.user.shared.datamodel;

public class PermissionData {

	public com.calnolio.permission.PermissionStore getPermissionStore() {
		return null;
	}

	public com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole getUserAdministrationRole() {
		return null;
	}
}
