// Stand-in for the maker's library ln.base_data: a point in time to the second (held as epoch milliseconds, whole seconds).
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class UTC extends AbstractLongData<UTC> {

	public static final UTC NIL = new UTC();
	public static final DataType<UTC> TYPE = new BasicDataType<>("UTC", NIL, s -> new UTC(Long.parseLong(s.trim())));

	private UTC() {
		super(NIL_INSTANCE, Long.MIN_VALUE);
	}

	UTC(long value) {
		super(value);
	}

	public static final UTC FIRST = new UTC(0);

	public static UTC now() {
		return valueOf(System.currentTimeMillis());
	}

	/** The point in time at the given epoch milliseconds (cut to the second). */
	public static UTC valueOf(long epochMillis) {
		return new UTC(Math.floorDiv(epochMillis, 1000L) * 1000L);
	}

	public static UTC valueOf(Instant instant) {
		return instant == null ? NIL : valueOf(instant.toEpochMilli());
	}

	public boolean isAfter(UTC other) {
		return compareTo(other) > 0;
	}

	public boolean isBefore(UTC other) {
		return compareTo(other) < 0;
	}

	public UTC add(ln.base_data.time.period.Time time) {
		return isNIL() || time.isNIL() ? this : new UTC(value + time.getSeconds() * 1000L);
	}

	public long toEpochMillis() {
		return value;
	}

	public Instant toInstant() {
		return Instant.ofEpochMilli(value);
	}

	private LocalDateTime local() {
		return LocalDateTime.ofInstant(toInstant(), ZoneId.systemDefault());
	}

	/** The day and time of day of this point in the local time zone. */
	public DateTime toLocalDateTime() {
		return toDateTime();
	}

	public Date getDate() {
		return isNIL() ? Date.NIL : Date.valueOf(local().toLocalDate());
	}

	public TimeOfDay getTimeOfDay() {
		return isNIL() ? TimeOfDay.NIL : TimeOfDay.valueOf(local().toLocalTime().withNano(0));
	}

	public DateTime toDateTime() {
		return isNIL() ? DateTime.NIL : DateTime.valueOf(getDate(), getTimeOfDay());
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return toDateTime().format(dfc);
	}

	@Override
	public DataType<UTC> getDataType() {
		return TYPE;
	}
}
