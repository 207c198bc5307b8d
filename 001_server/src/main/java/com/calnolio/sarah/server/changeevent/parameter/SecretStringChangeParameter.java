/*
 * Represents a secret string attribute without holding the secret itself. Only the parameter ID is
 * kept, and both display and storage return the fixed maskText.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.server.changeevent.parameter.util.ParameterColumnHeaderHelper;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter class that represents a secret String attribute, which is shown and persisted only as a mask.
 */
public class SecretStringChangeParameter extends ChangeEventParameter {
    private static final UIText maskText = UIText.GLOBAL("*****");

    public SecretStringChangeParameter(int parameterID) {
        super(parameterID);
    }

    @Override
    public @NotNull Data<?> getColumnHeader() {
        // Looks up the header by ID on every call instead of caching it as StringChangeParameter
        // does.
        return ParameterColumnHeaderHelper.getColumnHeader(getParameterID());
    }

    public Object getColumnKey() {
        return "";
    }

    @Override
    public Object getValue() {
        return maskText;
    }

    public boolean isObjectIDValue() {
        return false;
    }

    protected String getPersistentValue() {
        // Persists the text form of maskText, so the stored value is always the mask and never the
        // real secret.
        return maskText.toString();
    }
}
