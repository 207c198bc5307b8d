/*
 * Change-event parameter that holds one state byte under a fixed type code and persists it as
 * plain decimal text. When restoring, it also accepts text of the form prefix, divider, state, and
 * takes the part after the divider. For display, the byte maps to one of four fixed texts. Any
 * other byte throws only when getValue is called, not at construction.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Used in change events for the state parameter.
 *
 */
public final class StateParameter
        extends ChangeEventParameter {

    /**
     * These are named so describeState can use them as case labels; there, states 1 and 2 appear
     * as literals.
     */
    private static final byte lockedState = 3;
    private static final byte reviewState = 4;

    private final byte state;

    /**
     * @param state anything from the few specified-state bytes, always a
     *              single byte, no bit masks or similar!
     */
    public StateParameter(byte state) {
        super(1028);
        this.state = state;
    }

    /**
     * @param persistentValue previously serialized state
     */
    public StateParameter(String persistentValue) {
        super(1028);
        this.state = parseState(persistentValue);
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Status");
    }

    @Override
    public Object getColumnKey() {
        return "stateColumnKey";
    }

    @Override
    public Object getValue() {
        return describeState(state);
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return String.valueOf(state);
    }

    private static final String divider = "___UILocaleParameterDivider___";

    private byte parseState(String persistentValue) {

        String state;
        // The divider has no regex metacharacters, so split treats it literally. For example,
        // "de___UILocaleParameterDivider___2" yields ["de", "2"] and state 2. Text that ends in
        // the divider splits into one part and throws.
        if (persistentValue.contains(divider)) {
            String[] both = persistentValue.split(divider);

            if (both.length != 2) {
                throw new IllegalStateException("snh: no state found");
            }

            state = both[1];

        } else state = persistentValue;

        // Plain text such as "4" arrives here unchanged. Non-numeric text or a number outside
        // -128..127 throws NumberFormatException.
        return Byte.valueOf(state);
    }

    @NotNull
    private UIText describeState(byte state) {

        switch (state) {

            case 1:
                return UIText.DE("freigegeben");
            case lockedState:
                return UIText.DE("gesperrt");
            case 2:
                return UIText.DE("in Arbeit");
            case reviewState:
                return UIText.DE("bitte überprüfen");

            default:
                throw new IllegalStateException("snh: unknown state " + state);

        }
    }
}
