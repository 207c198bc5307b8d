package com.calnolio.sarah.shared.datamodel.app;

import com.calnolio.lisa.time.Month;
import com.calnolio.lisa.time.MonthRange;
import com.calnolio.lisa.time.PeriodFactory;

public class AdjustForCopyHelper {

    /**
     * Adjust the selected MonthRange for a Copy action. If the displayed reference month range does
     * not intersect with the selected month range, the selected month range will be replaced by the
     * reference month range with a maximum duration of 12 months
     * @param selectedMonthRange the currently selected MonthRange
     * @param copyReferenceMonthView the MonthRange of reference months for copying
     * @return the new MonthRange to use
     */
    public static MonthRange adjustMonthRange(MonthRange selectedMonthRange,
                                              MonthRange copyReferenceMonthView) {

        // The intersection is null when the two ranges share no month.
        MonthRange adjustedMonthRange =
                (MonthRange) selectedMonthRange.getInterSection(copyReferenceMonthView);

        if (adjustedMonthRange == null) {
            adjustedMonthRange = startingAtFirstMonth(copyReferenceMonthView);
        }
        return adjustedMonthRange;
    }

    /**
     * The argument is the reference range. The result runs from its first month for at most 12
     * months, because createPeriod(11) adds eleven. For example, a 30-month range yields its first
     * 12 months, and a 5-month range is kept whole.
     */
    private static MonthRange startingAtFirstMonth(MonthRange selectedMonthRange) {
        Month firstMonth = selectedMonthRange.getFirstMonth();
        Month lastMonth = (Month) firstMonth.createPeriod(11);
        Month last = selectedMonthRange.getLastMonth();
        if(lastMonth.compareTo(last) > 0) {
            lastMonth = last;
        }
        return PeriodFactory.createMonthRange(firstMonth, lastMonth);
    }
}
