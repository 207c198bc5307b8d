package com.calnolio.sarah.shared.misc;

import ln.base_data.permission.Permission;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers around the permissions of {@link SarahPermissions}.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * @return the write permission of the workspace when write access is asked for, else its read
     *         permission
     */
    @NotNull
    public static Permission getWorkspacePermissionFor(@NotNull SarahPermissions.WorkspacePermissionable permissionable,
                                                       boolean writeAccess) {
        return writeAccess ? permissionable.getWriteWorkspacePermission() : permissionable.getReadWorkspacePermission();
    }
}
