// Stand-in for the maker's library com.calnolio.lisa.time: date helpers (calendar fields, time stamps).
package com.calnolio.lisa.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class LisaTimeUtil {

	private LisaTimeUtil() {
	}

	private static Calendar calendar(Date date, TimeZone zone) {
		Calendar c = Calendar.getInstance(zone == null ? TimeZone.getDefault() : zone);
		c.setTime(date);
		return c;
	}

	public static int getYear(Date date, TimeZone zone) {
		return calendar(date, zone).get(Calendar.YEAR);
	}

	/** 1 = January. */
	public static int getMonthOfYear(Date date, TimeZone zone) {
		return calendar(date, zone).get(Calendar.MONTH) + 1;
	}

	public static int getDayOfMonth(Date date, TimeZone zone) {
		return calendar(date, zone).get(Calendar.DAY_OF_MONTH);
	}

	public static Day dateToLisaDay(ln.base_data.time.point.Date date) {
		return new Day(date.getYear(), date.getMonth(), date.getDay());
	}

	public static Period toDayRange(ln.base_data.time.interval.DateInterval interval) {
		ln.base_data.time.point.Date start = interval.getStart();
		ln.base_data.time.point.Date end = interval.getEnd();
		return new DayRange(start.toLocalDate(), end.toLocalDate());
	}

	public static String getFormattedTimeStamp(long millis) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(millis));
	}
}
