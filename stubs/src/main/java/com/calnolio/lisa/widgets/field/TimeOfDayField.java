// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a field for a time of day (a duration since midnight).
package com.calnolio.lisa.widgets.field;

public class TimeOfDayField extends TimeField {

	public TimeOfDayField(boolean showSeconds) {
		super(showSeconds);
	}
}
