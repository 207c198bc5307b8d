/*
 * Change-event parameter that holds an operating-system version string under a fixed type code,
 * with no parsing or validation. The header comes from the global UIText key "os.version".
 * getValue and getPersistentValue return the same stored string.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class OperatingSystemVersionParameter
        extends ChangeEventParameter {

    private final String version;

    public OperatingSystemVersionParameter(String version) {
        super(1034);

        // Stored exactly as passed, so a null version stays null.
        this.version = version;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.GLOBAL("os.version");
    }

    @Override
    public Object getColumnKey() {
        return "osVersionParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return version;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return version;
    }
}
