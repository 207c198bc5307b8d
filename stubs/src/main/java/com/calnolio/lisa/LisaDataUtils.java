// Stand-in for the maker's library com.calnolio.lisa: converts JDK time values into data values.
package com.calnolio.lisa;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import ln.base_data.time.point.TimeOfDay;

public final class LisaDataUtils {

	private LisaDataUtils() {
	}

	/** The time of day of the instant in the default time zone (to the second). */
	public static TimeOfDay toTimeOfDay(Date date) {
		LocalTime t = date.toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
		return TimeOfDay.valueOf(t.getHour(), t.getMinute(), t.getSecond());
	}
}
