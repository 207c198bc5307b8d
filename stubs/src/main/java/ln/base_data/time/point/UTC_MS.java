// Stand-in for the maker's library ln.base_data: a point in time to the millisecond (held as epoch milliseconds).
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class UTC_MS extends AbstractLongData<UTC_MS> {

	public static final UTC_MS NIL = new UTC_MS();
	public static final DataType<UTC_MS> TYPE = new BasicDataType<>("UTC_MS", NIL, s -> new UTC_MS(Long.parseLong(s.trim())));

	private UTC_MS() {
		super(NIL_INSTANCE, Long.MIN_VALUE);
	}

	UTC_MS(long value) {
		super(value);
	}

	public static UTC_MS now() {
		return new UTC_MS(System.currentTimeMillis());
	}

	public static UTC_MS valueOf(long epochMillis) {
		return new UTC_MS(epochMillis);
	}

	public static UTC_MS valueOf(Date date, TimeOfDayMS time) {
		if (date.isNIL()) {
			return NIL;
		}
		LocalDateTime ldt = LocalDateTime.of(date.toLocalDate(), time.isNIL() ? LocalTime.MIDNIGHT : time.toLocalTime());
		return new UTC_MS(ldt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	public static UTC_MS valueOf(int year, int month, int day, int hour, int minute, int second, int millis) {
		return new UTC_MS(LocalDateTime.of(year, month, day, hour, minute, second, millis * 1_000_000)
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	public static UTC_MS valueOf(int year, int month, int day, int hour, int minute, int second) {
		return valueOf(year, month, day, hour, minute, second, 0);
	}

	public boolean isAfter(UTC_MS other) {
		return compareTo(other) > 0;
	}

	public boolean isBefore(UTC_MS other) {
		return compareTo(other) < 0;
	}

	public long toEpochMillis() {
		return value;
	}

	public long getTime() {
		return value;
	}

	private LocalDateTime local() {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(value), ZoneId.systemDefault());
	}

	/** The day and time of day of this point in the local time zone. */
	public DateTime toLocalDateTime() {
		return isNIL() ? DateTime.NIL : DateTime.valueOf(local().withNano(0));
	}

	public Date getDate() {
		return isNIL() ? Date.NIL : Date.valueOf(local().toLocalDate());
	}

	public TimeOfDayMS getTimeOfDayMS() {
		return isNIL() ? TimeOfDayMS.NIL : TimeOfDayMS.valueOf(local().toLocalTime());
	}

	public TimeOfDay getTimeOfDay() {
		return getTimeOfDayMS().toTimeOfDay();
	}

	public UTC toUTC() {
		return isNIL() ? UTC.NIL : UTC.valueOf(value);
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return toLocalDateTime().format(dfc);
	}

	@Override
	public DataType<UTC_MS> getDataType() {
		return TYPE;
	}
}
