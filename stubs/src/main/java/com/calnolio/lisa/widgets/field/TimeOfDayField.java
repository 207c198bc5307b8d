// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a field for a time of day, shown as 15:05 (with seconds if asked), read also as 9:05; a text that is no time shows the last time again.
package com.calnolio.lisa.widgets.field;

import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.TimeOfDay;

public class TimeOfDayField extends TimeField {

	private final boolean showSeconds;
	private TimeOfDay value = TimeOfDay.NIL;

	public TimeOfDayField(boolean showSeconds) {
		super(showSeconds);
		this.showSeconds = showSeconds;
	}

	/** The time of day typed in (as 9:05, 15:05 or 15:05:30); NIL if the text is none, the time shown last if it is no time. */
	public TimeOfDay getTimeOfDay() {
		try {
			return TimeOfDay.TYPE.decode(getText().trim());
		} catch (Exception e) {
			return value;
		}
	}

	public void setTimeOfDay(TimeOfDay value) {
		this.value = value == null ? TimeOfDay.NIL : value;
		setText(this.value.isNIL() ? "" : (showSeconds ? TimeFormats.HH_MM_SS : TimeFormats.HH_MM).format(this.value).encode());
	}

	/** Takes what was typed (on Enter or when the focus leaves) as the field's time and shows it, or shows the last one again
	 * if the text is no time; whether the time changed. */
	protected boolean commitEdit() {
		TimeOfDay typed = getTimeOfDay();
		boolean changed = !typed.equals(value);
		setTimeOfDay(typed);
		return changed;
	}
}
