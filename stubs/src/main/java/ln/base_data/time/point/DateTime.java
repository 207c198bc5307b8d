// Stand-in for the maker's library ln.base_data: a day and a time of day.
package ln.base_data.time.point;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Objects;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class DateTime extends AbstractUnsortableData<DateTime> implements Comparable<DateTime> {

	public static final DateTime NIL = new DateTime();
	public static final DateTime LAST = new DateTime(Date.LAST, TimeOfDay.valueOf(23, 59, 59));
	public static final DateTime FIRST = new DateTime(Date.FIRST, TimeOfDay.valueOf(0, 0, 0));
	public static final DataType<DateTime> TYPE = new BasicDataType<>("DateTime", NIL, s -> valueOf(LocalDateTime.parse(s.trim())));

	private final Date date;
	private final TimeOfDay timeOfDay;

	protected DateTime() {
		super(NIL_INSTANCE);
		this.date = Date.NIL;
		this.timeOfDay = TimeOfDay.NIL;
	}

	protected DateTime(Date date, TimeOfDay timeOfDay) {
		this.date = date;
		this.timeOfDay = timeOfDay;
	}

	public static DateTime now() {
		return valueOf(LocalDateTime.now().withNano(0));
	}

	public static DateTime thisMinute() {
		return valueOf(LocalDateTime.now().withSecond(0).withNano(0));
	}

	public static DateTime valueOf(Date date, TimeOfDay timeOfDay) {
		return date == null || date.isNIL() ? NIL : new DateTime(date, timeOfDay == null || timeOfDay.isNIL() ? TimeOfDay.valueOf(0, 0, 0) : timeOfDay);
	}

	public static DateTime valueOf(LocalDateTime ldt) {
		return ldt == null ? NIL : new DateTime(Date.valueOf(ldt.toLocalDate()), TimeOfDay.valueOf(ldt.toLocalTime().withNano(0)));
	}

	public int getDay() {
		return date.getDay();
	}

	public boolean isBefore(DateTime other) {
		return compareTo(other) < 0;
	}

	public boolean isAfter(DateTime other) {
		return compareTo(other) > 0;
	}

	/** The order in time; the context does not change it. */
	public int compareTo(DateTime other, DataFormatContext dfc) {
		return compareTo(other);
	}

	public Date getDate() {
		return date;
	}

	public TimeOfDay getTimeOfDay() {
		return timeOfDay;
	}

	public DateTime add(ln.base_data.time.period.Time time) {
		return isNIL() || time.isNIL() ? this : valueOf(toJavaLocalDateTime().plusSeconds(time.getSeconds()));
	}

	/** The time from this point to the other one, in whole seconds (negative if the other lies before). */
	public ln.base_data.time.period.Time timeUntil(DateTime other) {
		return ln.base_data.time.period.Time.valueOf(java.time.Duration.between(toJavaLocalDateTime(), other.toJavaLocalDateTime()).getSeconds());
	}

	/** The point in time in epoch milliseconds. */
	public long toEpochMillis() {
		return toJavaLocalDateTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** The same point in time with day and time of day in the local time zone. */
	public DateTime toLocalDateTime() {
		return this;
	}

	private LocalDateTime toJavaLocalDateTime() {
		return LocalDateTime.of(date.toLocalDate(), timeOfDay.toLocalTime());
	}

	/** The same point in time as a UTC. */
	public UTC toUTC() {
		return isNIL() ? UTC.NIL : UTC.valueOf(toEpochMillis());
	}

	@Override
	public DataType<DateTime> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(toJavaLocalDateTime().format(formatter(dfc)));
	}

	/** How a day and time are written in the context: the day as Date.formatter gives it, then the time as HH:mm:ss (read also without seconds). */
	public static java.time.format.DateTimeFormatter formatter(DataFormatContext dfc) {
		return new java.time.format.DateTimeFormatterBuilder().append(Date.formatter(dfc)).appendLiteral(' ').append(TimeOfDay.FORMATTER)
				.toFormatter(dfc == null ? java.util.Locale.GERMANY : dfc.getLocale());
	}

	@Override
	public String toString() {
		return isNIL() ? "" : toJavaLocalDateTime().toString();
	}

	@Override
	protected boolean equalsNotNIL(DateTime o) {
		return date.equals(o.date) && timeOfDay.equals(o.timeOfDay);
	}

	@Override
	protected int hashCodeNotNIL() {
		return Objects.hash(date, timeOfDay);
	}

	@Override
	public int compareTo(DateTime o) {
		int c = date.compareTo(o.date);
		return c != 0 ? c : timeOfDay.compareTo(o.timeOfDay);
	}
}
