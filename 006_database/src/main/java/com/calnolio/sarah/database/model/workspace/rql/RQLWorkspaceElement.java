package com.calnolio.sarah.database.model.workspace.rql;

import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.shared.misc.SarahPermissions;

/**
 * This interface defines the common functionality of all elements of the workspace.
 */
public interface RQLWorkspaceElement extends RQLHierarchyElement {

	/**
	 * Checks if the element is structure readable for the current security context
	 *
	 * @return true if the current security context has the permission to read based on SecurityManager.current() or false if not.
	 */
	@Override
	default boolean hasStructureReadAccess() {
		// Reading is checked against the current security context on every call and needs
		// ShowWorkspaceManager.
		final SecurityManager security = SecurityManager.current();
		return security.hasPermission(SarahPermissions.CustomizingPermissions.ShowWorkspaceManager);
	}

	/**
	 * Checks if the element is structure writeable for the current security context
	 *
	 * @return true if the current security context has the permission to write based on SecurityManager.current() or false if not.
	 */
	default boolean hasStructureWriteAccess() {
		// Writing needs the separate ConfigureWorkspaceManager permission, so read access does not
		// imply write access.
		final SecurityManager security = SecurityManager.current();
		return security.hasPermission(SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager);
	}

}
