/*
 * Change-event parameter that carries a text describing registered components under a fixed type
 * code. The string is kept as given, with no parsing, and is returned unchanged for display and
 * for persistence. Any format inside it is up to the caller.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public final class RegisteredComponentsParameter
        extends ChangeEventParameter {

    private final String components;

    /**
     * @param components the registered components
     */
    public RegisteredComponentsParameter(String components) {
        super(1013);
        // Stored as given; null stays null.
        this.components = components;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Registrierte Komponenten");
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    public Object getColumnKey() {
        return "registeredComponentsParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return components;
    }

    @Override
    protected String getPersistentValue() {
        return components;
    }

}
