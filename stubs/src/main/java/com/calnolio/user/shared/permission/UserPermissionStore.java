// Stand-in for the maker's library com.calnolio.user: the permission store of a user, knowing whether the user may only observe.
package com.calnolio.user.shared.permission;

import java.util.Collection;

import com.calnolio.permission.PermissionStore;

import ln.base_data.permission.Permission;

public class UserPermissionStore extends PermissionStore {

	private static final long serialVersionUID = 1L;

	private final boolean observerOrReadOnly;
	private final boolean databaseAccess;

	/** @param databaseAccess whether the user's database access role gives any access to the database */
	public UserPermissionStore(Collection<Permission> ownPermissions, Collection<? extends PermissionStore> groupStores,
			boolean observerOrReadOnly, boolean databaseAccess) {
		super(ownPermissions, groupStores);
		this.observerOrReadOnly = observerOrReadOnly;
		this.databaseAccess = databaseAccess;
	}

	/**
	 * A permission that changes data (a licensed one) is not granted to an observer or on a read-only database, and the
	 * permission of a workspace tree (of one object) is the database access role's, as UserSecurityManager decides.
	 */
	@Override
	public boolean grantsPermission(Permission permission) {
		return !(permission.isLicensed() && observerOrReadOnly)
				&& (permission.isObjectIDPermission() ? databaseAccess : super.grantsPermission(permission));
	}

	/** The role gives the user the permission of a workspace tree directly. */
	@Override
	public boolean grantsPermissionDirectly(Permission permission) {
		return permission.isObjectIDPermission() ? grantsPermission(permission) : super.grantsPermissionDirectly(permission);
	}

	/** True for users who may only look, or when the database is open read-only. */
	public boolean isObserverUserOrReadOnlyDatabase() {
		return observerOrReadOnly;
	}
}
