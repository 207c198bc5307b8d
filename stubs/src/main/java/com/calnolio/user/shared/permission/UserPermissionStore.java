// Stand-in for the maker's library com.calnolio.user: the permission store of a user, knowing whether the user may only observe.
package com.calnolio.user.shared.permission;

import java.util.Collection;

import com.calnolio.permission.PermissionStore;

import ln.base_data.permission.Permission;

public class UserPermissionStore extends PermissionStore {

	private static final long serialVersionUID = 1L;

	private final boolean observerOrReadOnly;

	public UserPermissionStore(Collection<Permission> ownPermissions, Collection<? extends PermissionStore> groupStores,
			boolean observerOrReadOnly) {
		super(ownPermissions, groupStores);
		this.observerOrReadOnly = observerOrReadOnly;
	}

	/** A permission that changes data (a licensed one) is not granted to an observer or on a read-only database, as UserSecurityManager decides. */
	@Override
	public boolean grantsPermission(Permission permission) {
		return !(permission.isLicensed() && observerOrReadOnly) && super.grantsPermission(permission);
	}

	/** True for users who may only look, or when the database is open read-only. */
	public boolean isObserverUserOrReadOnlyDatabase() {
		return observerOrReadOnly;
	}
}
