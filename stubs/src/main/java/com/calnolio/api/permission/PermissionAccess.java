// Stand-in for the maker's library com.calnolio.api: the interface PermissionAccess: the members that the project's classes implement or call, no state of its own.
package com.calnolio.api.permission;

public interface PermissionAccess {

	com.calnolio.actor.async.Promise<java.lang.Void> addAppPermission(java.lang.String appId, java.lang.String permissionId, com.calnolio.api.permission.PermissionType permissionType);

	boolean hasPermission(java.lang.String permissionId, boolean defaultValue);
}
