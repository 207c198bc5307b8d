/*
 * Change-event parameter that holds a non-null release date under a fixed type code.
 * getPersistentValue writes the date as the decimal text of getDateAsInteger. The String
 * constructor passes persisted text to LisaTimeLegacyUtil.decodeDayToDate, then delegates to the
 * Date constructor. getValue returns the Date object itself.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

public class ReleaseDateParameter
        extends ChangeEventParameter {

    @NotNull
    private final Date date;

    /**
     * Alternative constructor directly from the persistent string
     * @param persistentValue encoded date
     */
    public ReleaseDateParameter(String persistentValue) {
        // Delegating keeps the type code and the field assignment in one constructor. Decoding
        // rules and failures are left to decodeDayToDate.
        this(LisaTimeLegacyUtil.decodeDayToDate(persistentValue));
    }

    /**
     * @param date the date being persisted
     */
    public ReleaseDateParameter(@NotNull Date date) {
        super(1031);
        this.date = date;
    }

    @Override @NotNull
    public Data getColumnHeader() {
        return (Data) UIText.DE("Release-Datum");
    }

    @Override
    public Object getColumnKey() {
        return "releaseDateParameterColumnKey";
    }

    @Override
    public Object getValue() {
        return date;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        return "" + date.getDateAsInteger();
    }
}
