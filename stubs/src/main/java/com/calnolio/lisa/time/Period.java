// Stand-in for the maker's library com.calnolio.lisa.time: a span of months or a day, with its text form.
package com.calnolio.lisa.time;

public abstract class Period implements java.io.Serializable {

	/** The text form read by PeriodFactory.createPeriod. */
	public abstract String makePersistent();

	/** The period of the same kind offset periods later. */
	public abstract Period createPeriod(int offset);

	/** The first day of the period. */
	abstract java.time.LocalDate firstDay();

	/** The last day of the period. */
	abstract java.time.LocalDate lastDay();

	/** True if the other period lies wholly within this one. */
	public boolean contains(Period other) {
		return !other.firstDay().isBefore(firstDay()) && !other.lastDay().isAfter(lastDay());
	}

	/** The months both periods share, or null if none. */
	public Period getInterSection(Period other) {
		MonthRange a = MonthRange.of(this);
		MonthRange b = MonthRange.of(other);
		Month first = a.getFirstMonth().compareTo(b.getFirstMonth()) >= 0 ? a.getFirstMonth() : b.getFirstMonth();
		Month last = a.getLastMonth().compareTo(b.getLastMonth()) <= 0 ? a.getLastMonth() : b.getLastMonth();
		return first.compareTo(last) > 0 ? null : new MonthRange(first, last);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && makePersistent().equals(((Period) o).makePersistent());
	}

	@Override
	public int hashCode() {
		return makePersistent().hashCode();
	}

	@Override
	public String toString() {
		return makePersistent();
	}
}
