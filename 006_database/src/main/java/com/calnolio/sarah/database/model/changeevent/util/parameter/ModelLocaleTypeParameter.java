/*
 * Change-event parameter that holds an attribute type as a single byte. It persists as the byte's
 * decimal text and can be rebuilt from that text. For display, AttributeDataModel.getNameForType
 * maps the byte to a name.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public final class ModelLocaleTypeParameter
        extends ChangeEventParameter {

    private final byte type;

    public ModelLocaleTypeParameter(byte type) {
        super(1023);
        this.type = type;
    }

    public ModelLocaleTypeParameter(String persistentValue) {
        super(1023);
        // Byte.valueOf is unboxed into the field. For example, "5" gives 5, while non-numeric text
        // or a number outside -128..127 throws NumberFormatException.
        this.type = Byte.valueOf(persistentValue);
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Attribut-Typ");
    }

    @Override
    public Object getColumnKey() {
        return "modelLocaleTypeParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return AttributeDataModel.getNameForType(type);
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return Byte.toString(type);
    }
}
