// Stand-in for the maker's library ln.base_data: a time of day to the millisecond (held as milliseconds since midnight).
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class TimeOfDayMS extends AbstractLongData<TimeOfDayMS> {

	public static final TimeOfDayMS NIL = new TimeOfDayMS();
	public static final DataType<TimeOfDayMS> TYPE = new BasicDataType<>("TimeOfDayMS", NIL, s -> valueOf(LocalTime.parse(s.trim())));

	private TimeOfDayMS() {
		super(NIL_INSTANCE, -1);
	}

	TimeOfDayMS(long value) {
		super(value);
	}

	public static final TimeOfDayMS ZERO = new TimeOfDayMS(0);

	public static TimeOfDayMS valueOf(LocalTime time) {
		return time == null ? NIL : new TimeOfDayMS(time.toNanoOfDay() / 1_000_000L);
	}

	public LocalTime toLocalTime() {
		return LocalTime.ofNanoOfDay(value * 1_000_000L);
	}

	public TimeOfDay toTimeOfDay() {
		return isNIL() ? TimeOfDay.NIL : new TimeOfDay(value / 1000);
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return toTimeOfDay().format(dfc);
	}

	@Override
	public DataType<TimeOfDayMS> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : toLocalTime().toString();
	}
}
