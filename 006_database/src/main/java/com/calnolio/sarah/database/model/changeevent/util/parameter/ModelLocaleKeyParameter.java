/*
 * Change-event parameter that records a model locale key as text under a fixed type code, with a
 * fixed column header and a fixed column key.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public final class ModelLocaleKeyParameter
        extends ChangeEventParameter {

    private final String name;

    public ModelLocaleKeyParameter(String name) {
        super(1024);
        // The name is enhanced once here, so getValue and getPersistentValue both return the
        // processed form, not the raw argument.
        this.name = XMLUtil.enhanceName(name);
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Schlüssel");
    }

    @Override
    public Object getColumnKey() {
        return "modelLocaleKeyParameterColumnKey";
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
