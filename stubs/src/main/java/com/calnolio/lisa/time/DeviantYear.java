// Stand-in for the maker's library com.calnolio.lisa.time: a (fiscal) year that starts with a given month.
package com.calnolio.lisa.time;

import java.util.ArrayList;
import java.util.List;

public class DeviantYear implements java.io.Serializable {

	public static final DeviantYear calendarYear = new DeviantYear(1);

	private final int firstMonthOfCalenderYear;

	private DeviantYear(int firstMonthOfCalenderYear) {
		this.firstMonthOfCalenderYear = firstMonthOfCalenderYear;
	}

	public static DeviantYear getDeviantYear(int firstMonthOfCalenderYear) {
		return firstMonthOfCalenderYear == 1 ? calendarYear : new DeviantYear(firstMonthOfCalenderYear);
	}

	public static List<DeviantYear> createDeviantYearList() {
		List<DeviantYear> list = new ArrayList<>();
		for (int m = 1; m <= 12; m++) {
			list.add(getDeviantYear(m));
		}
		return list;
	}

	public int getFirstMonthOfCalenderYear() {
		return firstMonthOfCalenderYear;
	}

	/** The monthly periodicity of this year. */
	public Periodicity getMonthPeriodicity() {
		return new Periodicity(this, (byte) 4);
	}

	public Periodicity getPeriodicity(byte type) {
		return new Periodicity(this, type);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviantYear && ((DeviantYear) o).firstMonthOfCalenderYear == firstMonthOfCalenderYear;
	}

	@Override
	public int hashCode() {
		return firstMonthOfCalenderYear;
	}

	@Override
	public String toString() {
		return java.time.Month.of(firstMonthOfCalenderYear).getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.GERMAN);
	}
}
