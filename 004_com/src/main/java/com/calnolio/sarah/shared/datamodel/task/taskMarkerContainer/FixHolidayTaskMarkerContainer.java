/*
 * A holiday that falls on the same calendar day every year. It marks any date whose day and month
 * match its RecurringDay, whatever the year. Borders are always off and priority is 2. The
 * recurring day can be replaced through the setter and takes part in equality and hashing.
 */
package com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer;

import com.calnolio.lisa.time.recurring.RecurringDay;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

/**
 * EIn einzelner Feiertag; aktuell nur FESTE Feiertage
 */
public class FixHolidayTaskMarkerContainer extends AbstractTaskMarkerContainer<FixHolidayTaskMarkerContainer> {
    private RecurringDay recurringDay;

    public FixHolidayTaskMarkerContainer(String description, byte backgroundType, RecurringDay recurringDay) {
        // Both border flags are fixed to false, and this constructor offers no way to set them.
        super(description,backgroundType,false,false);
        this.recurringDay=recurringDay;
    }

    @Override
    public byte getPrio() {
        return 2;
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return UIText.DE("festes Datum");
    }


    @Override
    public boolean isDayMarked(Date day) {
        // The year is ignored: a recurring day with day 3 and month 10 matches day 3 of month 10
        // in every year.
        return day.getDay()== recurringDay.getDay()&&day.getMonth()== recurringDay.getMonth();
    }

    @Override
    public FixHolidayTaskMarkerContainer createCopy() {
        return new FixHolidayTaskMarkerContainer(getDescription(),getBackgroundType(), recurringDay);
    }

    public RecurringDay getRecurringDay() {
        return recurringDay;
    }

    public void setRecurringDay(RecurringDay recurringDay) {
        this.recurringDay = recurringDay;
    }

    /**@noinspection SimplifiableIfStatement*/
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FixHolidayTaskMarkerContainer)) return false;
        if (!super.equals(o)) return false;

        FixHolidayTaskMarkerContainer that = (FixHolidayTaskMarkerContainer) o;

        // A null recurring day equals only another null one.
        return recurringDay != null ? recurringDay.equals(that.recurringDay) : that.recurringDay == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (recurringDay != null ? recurringDay.hashCode() : 0);
        return result;
    }
}
