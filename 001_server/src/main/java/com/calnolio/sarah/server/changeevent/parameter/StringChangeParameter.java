/*
 * A generic string parameter that works for any parameter ID. The header is resolved once through
 * ParameterColumnHeaderHelper in the constructor and then cached, while the value is passed
 * through unchanged for display and storage.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.server.changeevent.parameter.util.ParameterColumnHeaderHelper;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter class that represents a String attribute.
 */
public class StringChangeParameter extends ChangeEventParameter {
    private final String value;

    private final Data<?> columnHeader;

    public StringChangeParameter(int parameterID, String value) {
        super(parameterID);
        this.value = value;

        // Resolving the header here fixes it at construction time, so later calls to
        // getColumnHeader never return to the helper.
        this.columnHeader = ParameterColumnHeaderHelper.getColumnHeader(parameterID);
    }

    @NotNull
    @Override
    public Data<?> getColumnHeader() {
        return columnHeader;
    }

    public Object getColumnKey() {
        return "";
    }

    @Override
    public Object getValue() {
        return value;
    }

    public boolean isObjectIDValue() {
        return false;
    }

    protected String getPersistentValue() {
        return value;
    }
}
