/*
 * Change-event parameter that holds a release state as one byte under a fixed type code. It
 * persists as decimal text, and the String constructor rebuilds it from that text. For display,
 * SoftwareVersion.getStateData maps the byte to its state data.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.lisa.util.SoftwareVersion;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ReleaseStateParameter
        extends ChangeEventParameter {

    private final byte state;

    public ReleaseStateParameter(byte state) {
        super(1036);
        this.state = state;
    }

    /**
     * Alternative constructor directly from the persistent string
     * @param persistentValue encoded state
     */
    public ReleaseStateParameter(String persistentValue) {
        // Parsed with Byte.parseByte; for example, "3" gives 3. Non-numeric text or a number
        // outside -128..127 throws NumberFormatException before the delegated constructor runs, so
        // no parameter is built.
        this(Byte.parseByte(persistentValue));
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Release-Status");
    }

    @Override
    public Object getColumnKey() {
        return "releaseStateParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return SoftwareVersion.getStateData(state);
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return "" + state;
    }
}
