// Stand-in for the maker's library com.calnolio.user: the permissions of a user at a point in time, with the objects' names, sent to the client: it takes them and keeps nothing.
package com.calnolio.user.shared.datamodel;

public class PermissionStoreSnapshot {

	public PermissionStoreSnapshot(com.calnolio.permission.PermissionStore permissionStore, java.util.Map<java.lang.String, java.util.Set<java.lang.Long>> objectIDsByCategories, java.util.Map<java.lang.Long, ln.base_data.text.NameData> nameDatasByOIDs, com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole userAdministrationRole) {
	}
}
