/*
 * Change-event parameter that records a short name under a fixed type code. The value is stored as
 * given, without trimming or checks. The same string is returned as the display value and as the
 * persisted value.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public final class ShortNameParameter
        extends ChangeEventParameter {

    private final String shortName;

    /**
     * @param value to persist
     */
    public ShortNameParameter(String value) {
        super(1014);
        // Null is kept, so both getters can return null.
        this.shortName = value;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Kürzel");
    }

    @Override
    public Object getColumnKey() {
        return "shortNameParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return shortName;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return shortName;
    }

}
