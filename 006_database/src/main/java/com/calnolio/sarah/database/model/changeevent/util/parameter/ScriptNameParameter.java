/*
 * Change-event parameter that names the script behind a change, under a fixed type code. A null
 * name is replaced by "-" at construction. As a result, getValue and getPersistentValue never
 * return null, and a name that was null reads back as the literal "-".
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public final class ScriptNameParameter
        extends ChangeEventParameter {

    private final String scriptName;

    /**
     * @param scriptName name of the script causing the change, "-" if null
     */
    public ScriptNameParameter(String scriptName) {
        super(1044);
        this.scriptName = scriptName == null ?
                          "-" :
                          scriptName;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Skript");
    }

    @Override
    public Object getColumnKey() {
        return "ScriptNameKey";
    }

    @Override
    public Object getValue() {
        return scriptName;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        // This is the same stored string that getValue returns, so the persisted text needs no
        // decoding.
        return scriptName;
    }
}
