/*
 * Change-event parameter that names a permission whose setting changed. The boolean passed in is
 * not stored; it only picks which of two type codes goes to the superclass. The two cases are
 * therefore told apart by type code alone, and the persisted value is just the permission string.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class PermissionChangedParameter
        extends ChangeEventParameter {

    private final String permission;

    /**
     * @param permission the permission that has been changed
     */
    public PermissionChangedParameter(String permission, boolean hasPermission) {
        super(hasPermission ?
              1087 :
              1088);
        this.permission = permission;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Berechtigung");
    }

    @Override
    public Object getColumnKey() {
        return "permissionChangedKey";
    }

    @Override
    public Object getValue() {
        return permission;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return permission;
    }
}
