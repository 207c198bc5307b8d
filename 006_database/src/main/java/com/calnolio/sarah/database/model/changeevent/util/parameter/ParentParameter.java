/*
 * Change-event parameter that records a parent element by its numeric object ID. It is built
 * either from an Identifiable, whose ID is read once, or from persisted text. The ID persists as
 * decimal text. isObjectIDValue returns true, which marks the value as an object ID rather than
 * plain text.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.Identifiable;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public final class ParentParameter
        extends ChangeEventParameter {

    private final long objectId;

    /**
     * @param valueObjectId the parent element whose object ID is stored
     */
    public ParentParameter(Identifiable valueObjectId) {
        super(1012);
        this.objectId = valueObjectId.getObjectID();
    }

    /**
     * @param objectId objectId of the parent element
     */
    public ParentParameter(String objectId) {
        super(1012);
        // This is the inverse of getPersistentValue: for example, 42 persists as "42" and parses
        // back to 42. Non-numeric text throws NumberFormatException.
        this.objectId = Long.parseLong(objectId);
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Elternelement");
    }

    @Override
    public boolean isObjectIDValue() {
        return true;
    }

    @Override
    public Object getColumnKey() {
        return "parentParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return objectId;
    }

    @Override
    protected String getPersistentValue() {
        return Long.toString(objectId);
    }

}
