// Stand-in for the maker's library ln.base_data: fixed formats of a time of day as text.
package ln.base_data.time.period.formats;

import java.time.format.DateTimeFormatter;

import ln.base_data.text.Text;
import ln.base_data.time.point.TimeOfDay;
import ln.base_data.time.point.TimeOfDayMS;

public enum TimeFormats {
	HH_MM("HH:mm"), HH_MM_UNDERSCORED("HH_mm"), HH_MM_SS("HH:mm:ss"), HH_MM_SS_and_mmm_or_nano("HH:mm:ss.SSS");

	private final DateTimeFormatter formatter;

	TimeFormats(String pattern) {
		this.formatter = DateTimeFormatter.ofPattern(pattern);
	}

	public Text format(TimeOfDay time) {
		return time == null || time.isNIL() ? Text.NIL : Text.valueOf(time.toLocalTime().format(formatter));
	}

	public Text format(TimeOfDayMS time) {
		return time == null || time.isNIL() ? Text.NIL : Text.valueOf(time.toLocalTime().format(formatter));
	}
}
