/*
 * Workspace element with a section class, a permission and attributes. Its name data uses the UI
 * name type, and write access needs exactly its own permission.
 */
package com.calnolio.sarah.database.model.workspace;

import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.sarah.database.model.attribute.Attributable;

import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

public interface Workspace extends WorkspaceElement, PermissionDependentWorkspace, Attributable {

    /**
     * The licensing filter in AbstractWorkspaceFolder uses this section class to hide unlicensed
     * workspaces.
     */
    SectionClass getSectionClass();

    default NameData.NameDataType getNameDataType() {
        return UIName.TYPE;
    }

    @NotNull
    default Set<Permission> getWriteAccessPermissions() {
        return Set.of(getPermission(true));
    }
}
