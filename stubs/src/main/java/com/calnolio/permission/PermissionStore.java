// Stand-in for the maker's library com.calnolio.permission: the permissions held by a user or group, with those inherited from its groups.
package com.calnolio.permission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.permission.Permission;

public class PermissionStore implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Set<Permission> ownPermissions = new LinkedHashSet<>();
	private final List<PermissionStore> parentStores = new ArrayList<>();

	public PermissionStore() {
	}

	public PermissionStore(Collection<Permission> ownPermissions, Collection<? extends PermissionStore> parentStores) {
		this.ownPermissions.addAll(ownPermissions);
		this.parentStores.addAll(parentStores);
	}

	public Set<Permission> getOwnPermissions() {
		return ownPermissions;
	}

	public boolean addPermission(Permission permission) {
		return ownPermissions.add(permission);
	}

	public boolean removePermission(Permission permission) {
		return ownPermissions.remove(permission);
	}

	public boolean grantsPermissionDirectly(Permission permission) {
		return ownPermissions.contains(permission);
	}

	/** Held directly or through a group. */
	public boolean grantsPermission(Permission permission) {
		if (grantsPermissionDirectly(permission)) {
			return true;
		}
		for (PermissionStore parent : parentStores) {
			if (parent.grantsPermission(permission)) {
				return true;
			}
		}
		return false;
	}

	/** A permission is editable on this store when it is not already inherited from a group. */
	public boolean isEditable(Permission permission) {
		for (PermissionStore parent : parentStores) {
			if (parent.grantsPermission(permission)) {
				return false;
			}
		}
		return true;
	}

	public Set<Permission> getPermissionsForCategory(String category) {
		return getDeepPermissions().stream().filter(p -> category.equals(p.getPermissionCategory()))
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** Own permissions and those of all groups above. */
	public Set<Permission> getDeepPermissions() {
		Set<Permission> all = new LinkedHashSet<>(ownPermissions);
		for (PermissionStore parent : parentStores) {
			all.addAll(parent.getDeepPermissions());
		}
		return all;
	}

	public Iterator<Permission> getDeepPermissionIterator() {
		return getDeepPermissions().iterator();
	}

	/** The store itself (callers take it as the store of its kind, e.g. a user's). */
	public PermissionStore get() {
		return this;
	}
}
