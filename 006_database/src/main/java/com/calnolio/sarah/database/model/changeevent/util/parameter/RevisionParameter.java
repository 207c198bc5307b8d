/*
 * Change-event parameter that records a revision number as text under a fixed type code. The
 * string is not parsed or checked, so a value such as "12a" is kept. It is returned unchanged as
 * both the display value and the persisted value.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class RevisionParameter
        extends ChangeEventParameter {

    private final String revision;

    public RevisionParameter(String revision) {
        super(1042);

        this.revision = revision;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Revisionsnummer");
    }

    @Override
    public Object getColumnKey() {
        return "revisionInstanceDocumentCollectionParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return revision;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return revision;
    }
}
