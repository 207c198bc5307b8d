/*
 * Identifiable workspace that returns a non-null permission; Workspace calls it with true to build
 * its write permissions.
 */
package com.calnolio.sarah.database.model.workspace;

import com.calnolio.identifiable.database.model.Identifiable;

import ln.base_data.permission.Permission;

import org.jetbrains.annotations.NotNull;

public interface PermissionDependentWorkspace extends Identifiable {

    @NotNull
    Permission getPermission(boolean createDefaultIfNotExists);
}
