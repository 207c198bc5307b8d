/*
 * Change-event parameter that holds an optional string for a model attribute under a fixed type
 * code. The superclass validates new values and extracts the value text from persisted strings. A
 * null or empty value displays as a placeholder text, and null persists as an empty string.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.sarah.database.model.attribute.PersistentAttribute;

import ln.base_data.i18n.UIText;
import ln.xml.XMLUtil;

public class StringModelLocaleParameter
        extends AbstractModelLocalParameter {

    private final String value;

    public StringModelLocaleParameter(PersistentAttribute attribute, String value) {
        super(attribute, 1018);
        // Validation runs on the raw argument, before XMLUtil.enhanceName changes it.
        validateValue(value);

        this.value = value == null ?
                     null :
                     XMLUtil.enhanceName(value);
    }

    /**
     * Alternative constructor directly from the persistent string
     * @param persistentValue encoded value
     */
    public StringModelLocaleParameter(String persistentValue) {
        super(persistentValue, 1018);
        this.value = getValueStringFromPersistent(persistentValue);
    }

    @Override
    public Object getValue() {
        return value != null && value.length() != 0 ?
               value :
               UIText.DE("[leer]");
    }

    @Override
    protected String getModelLocalPersistentValue() {
        return value != null ?
               value :
               "";
    }
}
