package com.calnolio.sarah.servlet.rest;

import java.util.Set;

import javax.ws.rs.ForbiddenException;

import ln.base_data.permission.Permission;

import org.jetbrains.annotations.NotNull;

public final class PermissionsUtils
{
    private PermissionsUtils()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Ensures that the current user has all of the given permissions and throws an exception to cancel the current
     * request if that is not the case.
     *
     * @param permissions the permissions to ensure.
     * @throws ForbiddenException if the current user does not have all of the given permissions.
     */
    public static void ensurePermissionsGranted(Set<Permission> permissions) throws ForbiddenException
    {
        // Callers must pass at least one permission; this is only enforced when assertions are
        // enabled.
        assert !permissions.isEmpty();
        // Stops at the first missing permission, so the exception names only that one.
        for (Permission permission : permissions) {
            ensurePermissionGranted(permission);
        }
    }

    public static void ensurePermissionGranted(@NotNull final Permission permission) throws ForbiddenException
    {
        if (!com.calnolio.permission.SecurityManager.current().hasPermission(permission)) {
            throw new ForbiddenException("User is missing the permission: " + permission.getValue());
        }
    }
}
