/*
 * Change-event parameter that stores an operating-system name string unchanged under a fixed type
 * code. The column header is the global UIText for the key "os.name". The stored string is
 * returned both for display and for persistence.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class OperatingSystemNameParameter
        extends ChangeEventParameter {

    private final String name;

    public OperatingSystemNameParameter(String name) {
        super(1033);

        // Stored as given, null included.
        this.name = name;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.GLOBAL("os.name");
    }

    @Override
    public Object getColumnKey() {
        return "osNameParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return name;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return name;
    }
}
