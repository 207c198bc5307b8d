// Stand-in for the maker's library com.calnolio.user: a serialisable set of permissions sent with a session user.
package com.calnolio.user.shared.permission;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import ln.base_data.permission.Permission;

public final class PermissionContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LinkedHashSet<Permission> permissions;

	private PermissionContainer(Collection<Permission> permissions) {
		this.permissions = new LinkedHashSet<>(permissions);
	}

	public static PermissionContainer createWithPermission(Collection<Permission> permissions) {
		return new PermissionContainer(permissions);
	}

	public Set<Permission> getPermissions() {
		return Collections.unmodifiableSet(permissions);
	}

	public boolean contains(Permission permission) {
		return permissions.contains(permission);
	}
}
