// Stand-in for the maker's library com.calnolio.permission: the permissions of the user whose work runs on the current thread.
package com.calnolio.permission;

import com.calnolio.user.shared.misc.UserPermissions.ServerPermissions;

import ln.base_data.permission.Permission;

public abstract class SecurityManager {

	private static final ThreadLocal<SecurityManager> CURRENT = new ThreadLocal<>();

	/** The logged-in user's manager in a client process, for threads with none attached; never set on a server. */
	private static volatile SecurityManager processSecurityManager;

	/** The security manager attached to this thread, else the process's; fails when there is none. */
	public static SecurityManager current() {
		SecurityManager securityManager = CURRENT.get();
		if (securityManager == null) {
			securityManager = processSecurityManager;
		}
		if (securityManager == null) {
			throw new IllegalStateException("no security manager attached to thread " + Thread.currentThread().getName());
		}
		return securityManager;
	}

	/** Sets the client process's manager after a login (null after the logoff). */
	public static void setProcessSecurityManager(SecurityManager securityManager) {
		processSecurityManager = securityManager;
	}

	/** The security manager attached to this thread, else the process's; null when there is none. */
	public static SecurityManager getIfPresent() {
		SecurityManager securityManager = CURRENT.get();
		return securityManager != null ? securityManager : processSecurityManager;
	}

	public static void attachSecurityManager(UserSecurityManager securityManager) {
		if (CURRENT.get() != null && CURRENT.get() != securityManager) {
			throw new IllegalStateException("another security manager is attached to this thread");
		}
		CURRENT.set(securityManager);
	}

	public static void detachSecurityManager() {
		CURRENT.remove();
	}

	/** Attaches the given manager whatever was attached before (null detaches). */
	public static void restoreToThread(UserSecurityManager securityManager) {
		if (securityManager == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(securityManager);
		}
	}

	public abstract boolean hasPermission(Permission permission);

	public abstract String getUserName();

	public abstract boolean isAdministrator();

	public boolean canGrantPermission(Permission permission) {
		return isAdministrator() || hasPermission(permission);
	}

	public boolean canEditUserAndUserGroupsWorkspace() {
		return isAdministrator() || hasPermission(ServerPermissions.WorkspaceUsersPermission);
	}

	public boolean canObserveUserAndUserGroupsWorkspace() {
		return canEditUserAndUserGroupsWorkspace();
	}

	public boolean canEditPasswordSecurity() {
		return canEditUserAndUserGroupsWorkspace();
	}

	public boolean canChangePasswordsManually() {
		return canEditUserAndUserGroupsWorkspace();
	}

	public boolean canChangeEmailManually() {
		return canEditUserAndUserGroupsWorkspace();
	}
}
