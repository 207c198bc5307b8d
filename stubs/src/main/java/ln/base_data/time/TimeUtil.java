// Stand-in for the maker's library ln.base_data: helpers on days: weeks, holidays, parsing, and the old long coding of points in time.
package ln.base_data.time;

import java.time.DayOfWeek;
import java.time.LocalDate;

import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.MonthDay;
import ln.base_data.time.point.UTC;
import ln.base_data.time.point.parsers.DateParsers;

public final class TimeUtil {

	private TimeUtil() {
	}

	/** Monday to Sunday of the week the day is in. */
	public static DateInterval createDateIntervalOfCurrentWeek(Date day) {
		if (day == null || day.isNIL()) {
			return DateInterval.NIL;
		}
		LocalDate monday = day.toLocalDate().with(DayOfWeek.MONDAY);
		return DateInterval.valueOf(Date.valueOf(monday), Date.valueOf(monday.plusDays(6)));
	}

	public static UTC legacyLongToUTC(long epochMillis) {
		return epochMillis == 0 ? UTC.NIL : UTC.valueOf(epochMillis);
	}

	public static long legacyUTCToLong(UTC utc) {
		return utc == null || utc.isNIL() ? 0 : utc.toEpochMillis();
	}

	public static Date createDate(int year, MonthDay monthDay) {
		return Date.valueOf(year, monthDay.getMonth(), monthDay.getDay());
	}

	/** The day given as text, by the first parser that reads it; NIL if none does. */
	public static Date parseDate(String text, DateParsers... parsers) {
		for (DateParsers parser : parsers) {
			Date date = parser.parse(text);
			if (!date.isNIL()) {
				return date;
			}
		}
		return Date.NIL;
	}

	/** The day that many days from Easter Sunday of the year (0 = Easter Sunday), for movable holidays. */
	public static Date calcHoliday(int year, int daysFromEaster) {
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		int month = (h + l - 7 * m + 114) / 31;
		int day = ((h + l - 7 * m + 114) % 31) + 1;
		return Date.valueOf(year, month, day).add(Days.valueOf(daysFromEaster));
	}
}
