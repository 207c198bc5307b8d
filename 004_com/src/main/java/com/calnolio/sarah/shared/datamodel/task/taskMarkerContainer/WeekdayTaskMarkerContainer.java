/*
 * Marks every date whose Gregorian day-of-week index equals a fixed stored value, so one weekday
 * is flagged in every week. isDayMarked compares that stored value directly, while getTypeName
 * first converts it through LisaTimeLegacyUtil and then asks Date for the day's text, so matching
 * and display use different index schemes. createCopy, typeEquals, equals and hashCode all include
 * the day, so two containers that differ only by weekday stay distinct.
 */
package com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer;

import com.calnolio.lisa.time.LisaTimeLegacyUtil;

import ln.base_data.Data;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

public class WeekdayTaskMarkerContainer extends AbstractTaskMarkerContainer<WeekdayTaskMarkerContainer> {
    private final int dayInWeek;

    public WeekdayTaskMarkerContainer(String description, byte backgroundType, int dayInWeek) {
        super(description, backgroundType, false, false);
        this.dayInWeek = dayInWeek;
    }

    public int getDayInWeek() {
        return dayInWeek;
    }

    @Override
    public byte getPrio() {
        return 4;
    }

    @NotNull
    @Override
    public Data getTypeName() {
        // the stored day uses the old gregorian index and has to be converted first
        return Date.getDayAsText(LisaTimeLegacyUtil.convertOldGregorianDayOfWeekIndexToNewIndex(dayInWeek));
    }

    @Override
    public boolean isDayMarked(Date date) {
        // No conversion happens here, so dayInWeek must already use the same index scheme that
        // getGregorianDayInWeek returns.
        return date.getGregorianDayInWeek() == dayInWeek;
    }

    @Override
    public WeekdayTaskMarkerContainer createCopy() {
        return new WeekdayTaskMarkerContainer(getDescription(), getBackgroundType(), getDayInWeek());
    }

    @Override
    public boolean typeEquals(AbstractTaskMarkerContainer o) {
        // Because && short-circuits, the cast runs only after super.typeEquals has returned true.
        return super.typeEquals(o) && ((WeekdayTaskMarkerContainer) o).getDayInWeek() == getDayInWeek();
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeekdayTaskMarkerContainer)) return false;
        if (!super.equals(o)) return false;

        WeekdayTaskMarkerContainer that = (WeekdayTaskMarkerContainer) o;

        if (dayInWeek != that.dayInWeek) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the day into the parent hash; for example, a parent hash of 10 and day 3 give 31 *
        // 10 + 3 = 313.
        result = 31 * result + dayInWeek;
        return result;
    }
}
