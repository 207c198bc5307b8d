/*
 * Change-event parameter that names the release affected by a change, under a fixed type code. The
 * release string is stored as given and returned unchanged for display and for persistence.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public final class ReleaseParameter
        extends ChangeEventParameter {

    private final String release;

    /**
     * @param release affected by this change event
     */
    public ReleaseParameter(String release) {
        super(1030);
        // Kept as given, null included, so both getters may return null.
        this.release = release;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Release");
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    public Object getColumnKey() {
        return "releaseParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return release;
    }

    @Override
    protected String getPersistentValue() {
        return release;
    }

}
