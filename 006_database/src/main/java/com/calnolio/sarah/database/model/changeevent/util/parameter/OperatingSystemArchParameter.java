/*
 * Change-event parameter that stores an operating-system architecture string unchanged under a
 * fixed type code. The column header is the global UIText looked up by the key "os.arch". The same
 * string serves as both the display value and the persistent value.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class OperatingSystemArchParameter
        extends ChangeEventParameter {

    private final String arch;

    public OperatingSystemArchParameter(String arch) {
        super(1035);

        // Kept as given, null included.
        this.arch = arch;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.GLOBAL("os.arch");
    }

    @Override
    public Object getColumnKey() {
        return "osArchParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return arch;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return arch;
    }
}
