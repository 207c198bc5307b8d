// Stand-in for the maker's library ln.base_data: a time of day to the second (held as seconds since midnight), read as 9:05, 09:05 or 09:05:30.
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;

public class TimeOfDay extends AbstractLongData<TimeOfDay> {

	public static final TimeOfDay NIL = new TimeOfDay();
	/** How a time of day is read: the hour with one or two digits (9:05 or 09:05), seconds if given. */
	private static final java.time.format.DateTimeFormatter READER = java.time.format.DateTimeFormatter.ofPattern("H:mm[:ss]")
			.withResolverStyle(java.time.format.ResolverStyle.STRICT);
	public static final DataType<TimeOfDay> TYPE = new BasicDataType<>("TimeOfDay", NIL, s -> valueOf(LocalTime.parse(s.trim(), READER)));

	private TimeOfDay() {
		super(NIL_INSTANCE, -1);
	}

	TimeOfDay(long value) {
		super(value);
	}

	/** How a time of day is shown, always with seconds (read also without them). */
	public static final java.time.format.DateTimeFormatter FORMATTER = java.time.format.DateTimeFormatter.ofPattern("HH:mm[:ss]");

	public static TimeOfDay now() {
		return new TimeOfDay(LocalTime.now().toSecondOfDay());
	}

	public static TimeOfDay valueOf(int hour, int minute, int second) {
		return new TimeOfDay(LocalTime.of(hour, minute, second).toSecondOfDay());
	}

	public static TimeOfDay valueOf(LocalTime time) {
		return time == null ? NIL : new TimeOfDay(time.toSecondOfDay());
	}

	public static TimeOfDay tryValueOf(int hour, int minute, int second) {
		try {
			return valueOf(hour, minute, second);
		} catch (DateTimeException e) {
			return NIL;
		}
	}

	public LocalTime toLocalTime() {
		return LocalTime.ofSecondOfDay(value);
	}

	public int getHours() {
		return getHour();
	}

	public int getMinutes() {
		return getMinute();
	}

	public int getSeconds() {
		return getSecond();
	}

	public boolean isAfter(TimeOfDay other) {
		return compareTo(other) > 0;
	}

	public boolean isBefore(TimeOfDay other) {
		return compareTo(other) < 0;
	}

	/** The time between the two, without sign. */
	public Time absDiff(TimeOfDay other) {
		return Time.valueOf(Math.abs(value - other.value));
	}

	public int getHour() {
		return (int) (value / 3600);
	}

	public int getMinute() {
		return (int) (value / 60 % 60);
	}

	public int getSecond() {
		return (int) (value % 60);
	}

	/** The time that much later, wrapping at midnight. */
	public TimeOfDay add(Time time) {
		return isNIL() || time.isNIL() ? this : new TimeOfDay(Math.floorMod(value + time.getSeconds(), 86400L));
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(toLocalTime().format(FORMATTER));
	}

	@Override
	public DataType<TimeOfDay> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : toLocalTime().toString();
	}
}
