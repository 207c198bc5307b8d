// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a field for a time of day, shown as 15:05 (with seconds if asked).
package com.calnolio.lisa.widgets.field;

import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.TimeOfDay;

public class TimeOfDayField extends TimeField {

	private final boolean showSeconds;

	public TimeOfDayField(boolean showSeconds) {
		super(showSeconds);
		this.showSeconds = showSeconds;
	}

	/** The time of day typed in (as 15:05 or 15:05:30); NIL if the text is none or no time. */
	public TimeOfDay getTimeOfDay() {
		try {
			return TimeOfDay.TYPE.decode(getText());
		} catch (Exception e) {
			return TimeOfDay.NIL;
		}
	}

	public void setTimeOfDay(TimeOfDay value) {
		setText(value == null || value.isNIL() ? "" : (showSeconds ? TimeFormats.HH_MM_SS : TimeFormats.HH_MM).format(value).encode());
	}
}
