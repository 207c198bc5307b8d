/*
 * Wraps an optional Long as a change-event parameter tied to a model attribute, and passes a fixed
 * type code to the superclass. A null value displays as a placeholder text and persists as an
 * empty string.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.sarah.database.model.attribute.PersistentAttribute;

import ln.base_data.i18n.UIText;

public class LongModelLocaleParameter
        extends AbstractModelLocalParameter {

    private final Long value;

    public LongModelLocaleParameter(PersistentAttribute attribute, Long value) {
        super(attribute, 1022);
        this.value = value;
    }

    public LongModelLocaleParameter(String persistent) {
        super(persistent, 1022);
        String valueString = getValueStringFromPersistent(persistent);
        // The superclass extracts the value text from the persisted string. A null result keeps
        // value null; otherwise, for example, "1500" parses to 1500L, and non-numeric text throws
        // NumberFormatException.
        this.value = valueString != null ?
                     Long.parseLong(valueString) :
                     null;
    }

    @Override
    public Object getValue() {
        return value == null ?
               UIText.DE("[leer]") :
               new NaturalFormattedNumber(value, true);
    }

    @Override
    protected String getModelLocalPersistentValue() {
        return value == null ?
               "" :
               Long.toString(value);
    }
}
