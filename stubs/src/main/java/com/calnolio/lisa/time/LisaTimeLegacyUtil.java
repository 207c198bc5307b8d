// Stand-in for the maker's library com.calnolio.lisa.time: reads the older time codings (a day as days since 1970-01-01, a time as milliseconds since 1970, "start:end" day ranges).
package com.calnolio.lisa.time;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;

public final class LisaTimeLegacyUtil {

	private LisaTimeLegacyUtil() {
	}

	public static Date decodeDayToDate(int day) {
		return Date.valueOf(LocalDate.ofEpochDay(day));
	}

	public static Date decodeDayToDate(Integer day) {
		return day == null ? Date.NIL : decodeDayToDate(day.intValue());
	}

	public static Date decodeDayToDate(String day) {
		return day == null || day.trim().isEmpty() ? Date.NIL : decodeDayToDate(Integer.parseInt(day.trim()));
	}

	public static DateInterval decodeDayRangeToDateInterval(String range) {
		if (range == null || range.trim().isEmpty()) {
			return DateInterval.NIL;
		}
		String[] p = range.trim().split(":");
		Date start = decodeDayToDate(p[0]);
		return p.length > 1 ? DateInterval.valueOf(start, decodeDayToDate(p[1])) : DateInterval.valueOf(start);
	}

	private static LocalDateTime toLocal(String millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(millis.trim())), ZoneId.systemDefault());
	}

	public static DateTime decodeLisaTimeToDateTimeData(String millis) {
		return millis == null || millis.trim().isEmpty() ? DateTime.NIL : DateTime.valueOf(toLocal(millis));
	}

	public static TimeOfDay decodeLisaTimeToTimeOfDayData(String millis) {
		return millis == null || millis.trim().isEmpty() ? TimeOfDay.NIL : TimeOfDay.valueOf(toLocal(millis).toLocalTime());
	}

	/** Gregorian index (1 = Sunday ... 7 = Saturday) to ISO index (1 = Monday ... 7 = Sunday). */
	public static int convertOldGregorianDayOfWeekIndexToNewIndex(int gregorian) {
		return gregorian == 1 ? 7 : gregorian - 1;
	}
}
