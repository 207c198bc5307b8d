// Stand-in for the maker's library com.calnolio.user: PermissionStoreSnapshot with the members the project calls, values held in memory.
package com.calnolio.user.shared.datamodel;

public class PermissionStoreSnapshot {

	public PermissionStoreSnapshot(com.calnolio.permission.PermissionStore a0, java.util.Map<java.lang.String, java.util.Set<java.lang.Long>> a1, java.util.Map<java.lang.Long, ln.base_data.text.NameData> a2, com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole a3) {
	}
}
