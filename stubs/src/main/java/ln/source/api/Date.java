// Stand-in for the maker's library ln.source: a calendar day as the data sources give it, with NULL for no day.
package ln.source.api;

import java.util.Objects;

public final class Date {

	public static final Date NULL = new Date(0, 0, 0);

	private final int year;
	private final int month;
	private final int day;

	public Date(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Date && ((Date) o).year == year && ((Date) o).month == month && ((Date) o).day == day;
	}

	@Override
	public int hashCode() {
		return Objects.hash(year, month, day);
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}
}
