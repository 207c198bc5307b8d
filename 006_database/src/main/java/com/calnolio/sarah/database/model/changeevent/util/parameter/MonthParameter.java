/*
 * Month values round-trip through text: getPersistentValue calls makePersistent on the month, and
 * the String constructor rebuilds a Month from that text with MonthFactory.createMonth. Both
 * constructors pass the same fixed type code. getValue returns the Month object itself, not
 * display text.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.lisa.time.Month;
import com.calnolio.lisa.time.MonthFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Used in change events for persisting {@link Month}s.
 *
 */
public final class MonthParameter
        extends ChangeEventParameter {

    private final Month month;

    /**
     * @param value being persisted
     */
    public MonthParameter(Month value) {
        super(1008);
        this.month = value;
    }

    /**
     * @param persistentValue being deserialized
     */
    public MonthParameter(String persistentValue) {
        super(1008);
        // Parsing the persisted text, and whatever happens when it fails, is left to MonthFactory;
        // this class adds no checks of its own.
        this.month = MonthFactory.createMonth(persistentValue);
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Monat");
    }

    @Override
    public Month getValue() {
        return month;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    public Object getColumnKey() {
        return "monthParameterColumnKey";
    }

    @Override
    protected String getPersistentValue() {
        return month.makePersistent();
    }

}
