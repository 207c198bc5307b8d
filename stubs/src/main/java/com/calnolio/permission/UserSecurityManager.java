// Stand-in for the maker's library com.calnolio.permission: the security manager of one user, holding the permissions granted to the user.
package com.calnolio.permission;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.permission.Permission;

public class UserSecurityManager extends SecurityManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long userObjectID;
	private final String userName;
	private final boolean administrator;
	private final Set<Permission> permissions;
	private final boolean observerOrReadOnly;
	private final boolean databaseAccess;

	public UserSecurityManager(long userObjectID, String userName, boolean administrator, Set<Permission> permissions) {
		this(userObjectID, userName, administrator, permissions, false, true);
	}

	/**
	 * @param observerOrReadOnly whether the user may only look at the database (no editor)
	 * @param databaseAccess whether the user's database access role gives any access to the database
	 */
	public UserSecurityManager(long userObjectID, String userName, boolean administrator, Set<Permission> permissions,
			boolean observerOrReadOnly, boolean databaseAccess) {
		this.userObjectID = userObjectID;
		this.userName = userName;
		this.administrator = administrator;
		this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
		this.observerOrReadOnly = observerOrReadOnly;
		this.databaseAccess = databaseAccess;
	}

	public long getUserObjectID() {
		return userObjectID;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public boolean isAdministrator() {
		return administrator;
	}

	public Set<Permission> getPermissions() {
		return permissions;
	}

	/**
	 * Granted when held directly or when the whole category of the permission is held. A permission that depends on
	 * a licence (one that changes data) is never granted to a user without an editor's licence (an observer, or a
	 * read-only access); whether the server is licensed at all stays with the licence service. The permission of one
	 * object of the database (a workspace tree) is the database access role's: an observer reads, an editor also
	 * writes, a user without database access neither.
	 */
	@Override
	public boolean hasPermission(Permission permission) {
		if (permission.isLicensed() && observerOrReadOnly) {
			return false;
		}
		if (permission.isObjectIDPermission()) {
			return administrator || databaseAccess;
		}
		if (administrator || permissions.contains(permission)) {
			return true;
		}
		for (Permission held : permissions) {
			if (held.getValue().isEmpty() && held.getPermissionCategory().equals(permission.getPermissionCategory())) {
				return true;
			}
		}
		return false;
	}

	public PermissionStore getPermissionStore() {
		return new com.calnolio.user.shared.permission.UserPermissionStore(permissions, java.util.List.of(), observerOrReadOnly, databaseAccess);
	}
}
