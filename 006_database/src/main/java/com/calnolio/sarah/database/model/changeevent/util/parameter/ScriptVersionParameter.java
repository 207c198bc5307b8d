/*
 * Change-event parameter that records the version of the script behind a change, under a fixed
 * type code. The two constructors fill the same field differently. The VarChar one maps null to
 * "-" and otherwise takes stringValue, while the String one stores its argument as is, so only the
 * String path can leave the version null.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

public final class ScriptVersionParameter
        extends ChangeEventParameter {

    private final String scriptVersion;

    /**
     * @param varChar version of the script causing the change
     */
    public ScriptVersionParameter(VarChar varChar) {
        super(1043);
        this.scriptVersion = varChar == null ?
                             "-" :
                             varChar.stringValue();
    }

    /**
     * @param version version of the script causing the change
     */
    public ScriptVersionParameter(String version) {
        super(1043);
        this.scriptVersion = version;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Version");
    }

    @Override
    public Object getColumnKey() {
        return "ScriptVersionKey";
    }

    @Override
    public Object getValue() {
        return scriptVersion;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        // Returns the stored text unchanged, so passing it back through the String constructor
        // yields the same value.
        return scriptVersion;
    }
}
