/*
 * Change-event parameter that pairs a UI locale with a text value. Both are persisted in one
 * string: the locale key, a divider string, then the value. The locale's name is both the column
 * header and the column key, so each locale gets its own column. Reading back splits on the
 * divider: the first part selects the locale, and a value is taken only when there are exactly two
 * parts.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.locale.UILocale;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Used in change events for a value stored per UI locale.
 *
 */
public final class UILocaleNameParameter
        extends ChangeEventParameter {

    private static final String divider = "___UILocaleParameterDivider___";

    private final String value;
    private final UILocale locale;

    /**
     * @param locale changed by this change event
     * @param value changed by this change event
     */
    public UILocaleNameParameter(UILocale locale, String value) {
        super(1027);

        // Rejecting values that contain the divider keeps the later split to two parts. For
        // example, "k" + divider + "a" + divider + "b" would split into three parts and read back
        // as a null value.
        checkNotDivided(value);
        this.value = value == null ?
                     null :
                     XMLUtil.enhanceName(value);
        this.locale = locale;
    }

    /**
     * @param persistentValue previously serialized locale / value combination
     */
    public UILocaleNameParameter(String persistentValue) {
        super(1027);

        this.value = parseValue(persistentValue);
        this.locale = parseLocale(persistentValue);
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) Text.safeValueOf(locale.getName());
    }

    @Override
    public Object getColumnKey() {
        return locale.getName();
    }

    @Override
    public Object getValue() {
        return value == null || value.length() == 0 ?
               UIText.DE("[leer]") :
               value;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        // A null or empty value leaves the string ending with the divider. Split drops that
        // trailing empty part, so the value reads back as null and still shows the placeholder.
        return locale.getKey() + divider + (value == null ?
                                            "" :
                                            value);
    }

    private void checkNotDivided(String potentialValue)
            throws IllegalUserActionException {

        if (potentialValue == null) {
            return;
        }

        if (potentialValue.contains(divider)) {
            throw new IllegalUserActionException((Data) UIText.textDE("Der Wert darf die Zeichenkette '%1' nicht enthalten").param("%1", (Data) Text.safeValueOf(divider)).build());
        }
    }

    private UILocale parseLocale(String persistentValue) {
        // Text without the divider gives a single part, which is taken whole as the locale key.
        return UILocale.getUILocale(persistentValue.split(divider)[0]);
    }

    private String parseValue(String persistentValue) {
        String[] values = persistentValue.split(divider);
        return values.length == 2 ?
               values[1] :
               null;
    }
}
