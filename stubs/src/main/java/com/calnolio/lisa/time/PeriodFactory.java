// Stand-in for the maker's library com.calnolio.lisa.time: builds periods from their text forms and from years and months.
package com.calnolio.lisa.time;

public final class PeriodFactory {

	private PeriodFactory() {
	}

	public static Period createPeriod(String persistent) {
		if (persistent == null || persistent.isEmpty()) {
			return null;
		}
		String v = persistent.substring(1);
		switch (persistent.charAt(0)) {
			case 'M':
				return MonthFactory.createMonth(persistent);
			case 'R': {
				String[] p = v.split(":");
				return new MonthRange(MonthFactory.createMonth("M" + p[0]), MonthFactory.createMonth("M" + p[1]));
			}
			case 'Y': {
				String[] p = v.split(":");
				return new DayRange(java.time.LocalDate.parse(p[0]), java.time.LocalDate.parse(p[1]));
			}
			case 'D': {
				String[] p = v.split("-");
				return new Day(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			}
			default:
				throw new IllegalArgumentException("Unknown period: " + persistent);
		}
	}

	/** The older form of a user-defined month range: "yyyymm-yyyymm". */
	public static MonthRange legacyCreateUserDefinedMonthRange(String persistent) {
		String[] p = persistent.trim().split("-");
		return new MonthRange(new Month(Integer.parseInt(p[0].substring(0, 4)), Integer.parseInt(p[0].substring(4, 6))),
				new Month(Integer.parseInt(p[1].substring(0, 4)), Integer.parseInt(p[1].substring(4, 6))));
	}

	public static MonthRange createMonthRange(Month first, Month last) {
		return new MonthRange(first, last);
	}

	/** The twelve months of the (fiscal) year that ends in the given calendar year. */
	public static Period createYear(int year, DeviantYear deviantYear) {
		int firstMonth = deviantYear.getFirstMonthOfCalenderYear();
		Month first = firstMonth == 1 ? new Month(year, 1) : new Month(year - 1, firstMonth);
		return new MonthRange(first, (Month) first.createPeriod(11));
	}
}
