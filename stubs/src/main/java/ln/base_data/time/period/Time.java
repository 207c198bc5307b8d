// Stand-in for the maker's library ln.base_data: a duration to the second (held as seconds).
package ln.base_data.time.period;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Time extends AbstractLongData<Time> {

	public static final Time NIL = new Time();
	public static final DataType<Time> TYPE = new BasicDataType<>("Time", NIL, s -> new Time(Long.parseLong(s.trim())));

	private Time() {
		super(NIL_INSTANCE, Long.MIN_VALUE);
	}

	Time(long value) {
		super(value);
	}

	public static final Time ZERO = new Time(0);
	public static final Time ONE_DAY = new Time(86400);

	public static Time valueOf(long seconds) {
		return new Time(seconds);
	}

	public static Time valueOf(int hours, int minutes, int seconds) {
		return new Time(hours * 3600L + minutes * 60L + seconds);
	}

	/** The duration in seconds. */
	public long getTimeAsLong() {
		return value;
	}

	public long getHours() {
		return value / 3600;
	}

	public long getSeconds() {
		return value;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		long abs = Math.abs(value);
		return Text.valueOf((value < 0 ? "-" : "") + String.format("%d:%02d:%02d", abs / 3600, abs / 60 % 60, abs % 60));
	}

	@Override
	public DataType<Time> getDataType() {
		return TYPE;
	}
}
