// Stand-in for the maker's library ln.base_data: a point in time to the second (held as epoch milliseconds, whole seconds), a DateTime whose day and time of day are those of the local time zone.
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class UTC extends DateTime {

	public static final UTC NIL = new UTC();
	public static final DataType<UTC> TYPE = new BasicDataType<>("UTC", NIL, s -> new UTC(Long.parseLong(s.trim())));

	private final long value;

	private UTC() {
		this.value = Long.MIN_VALUE;
	}

	UTC(long value) {
		super(Date.valueOf(local(value).toLocalDate()), TimeOfDay.valueOf(local(value).toLocalTime().withNano(0)));
		this.value = value;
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

	@Override
	public UTC add(ln.base_data.time.period.Time time) {
		return isNIL() || time.isNIL() ? this : new UTC(value + time.getSeconds() * 1000L);
	}

	@Override
	public long toEpochMillis() {
		return value;
	}

	public Instant toInstant() {
		return Instant.ofEpochMilli(value);
	}

	private static LocalDateTime local(long epochMillis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault());
	}

	/** The day and time of day of this point in the local time zone. */
	@Override
	public DateTime toLocalDateTime() {
		return toDateTime();
	}

	public DateTime toDateTime() {
		return isNIL() ? DateTime.NIL : DateTime.valueOf(getDate(), getTimeOfDay());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public DataType<DateTime> getDataType() {
		return (DataType) TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : String.valueOf(value);
	}

	@Override
	protected boolean equalsNotNIL(DateTime o) {
		return value == ((UTC) o).value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Long.hashCode(value);
	}

	/** The order in time; NIL comes first. */
	@Override
	public int compareTo(DateTime o) {
		if (!(o instanceof UTC)) {
			return super.compareTo(o);
		}
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : Long.compare(value, ((UTC) o).value);
	}
}
