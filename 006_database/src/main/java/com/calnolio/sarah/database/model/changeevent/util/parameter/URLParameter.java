/*
 * Change-event parameter that records a URL string under a fixed type code. The text is not parsed
 * or validated as a URL. It is stored as given, null included, and returned unchanged as both the
 * display value and the persisted value.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class URLParameter
        extends ChangeEventParameter {

    private final String url;

    public URLParameter(String url) {
        super(1046);

        this.url = url;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("URL");
    }

    @Override
    public Object getColumnKey() {
        return "urlColumnKey";
    }

    @Override
    public Object getValue() {
        return url;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return url;
    }
}
