// Stand-in for the maker's library com.calnolio.api: PermissionAccess with the members the project calls, values held in memory.
package com.calnolio.api.permission;

public interface PermissionAccess {

	com.calnolio.actor.async.Promise<java.lang.Void> addAppPermission(java.lang.String a0, java.lang.String a1, com.calnolio.api.permission.PermissionType a2);

	boolean hasPermission(java.lang.String a0, boolean a1);
}
