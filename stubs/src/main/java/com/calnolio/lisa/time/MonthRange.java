// Stand-in for the maker's library com.calnolio.lisa.time: the months from a first to a last month (text form "R2024-01:2024-12").
package com.calnolio.lisa.time;

public class MonthRange extends Period {

	private final Month firstMonth;
	private final Month lastMonth;

	public MonthRange(Month firstMonth, Month lastMonth) {
		this.firstMonth = firstMonth;
		this.lastMonth = lastMonth;
	}

	static MonthRange of(Period p) {
		if (p instanceof MonthRange) {
			return (MonthRange) p;
		}
		if (p instanceof Month) {
			return new MonthRange((Month) p, (Month) p);
		}
		if (p instanceof Day) {
			Month m = new Month(((Day) p).getYear(), ((Day) p).getMonth());
			return new MonthRange(m, m);
		}
		throw new IllegalArgumentException("Not a month period: " + p);
	}

	public Month getFirstMonth() {
		return firstMonth;
	}

	public Month getLastMonth() {
		return lastMonth;
	}

	@Override
	java.time.LocalDate firstDay() {
		return firstMonth.firstDay();
	}

	@Override
	java.time.LocalDate lastDay() {
		return lastMonth.lastDay();
	}

	public int getMonthCount() {
		return (lastMonth.getYear() - firstMonth.getYear()) * 12 + lastMonth.getMonth() - firstMonth.getMonth() + 1;
	}

	@Override
	public Period createPeriod(int offset) {
		int n = getMonthCount();
		return new MonthRange((Month) firstMonth.createPeriod(offset * n), (Month) lastMonth.createPeriod(offset * n));
	}

	@Override
	public String makePersistent() {
		return "R" + firstMonth.makePersistent().substring(1) + ":" + lastMonth.makePersistent().substring(1);
	}
}
