// Stand-in for the maker's library ln.base_data: an interval from a start day to an end (both included).
package ln.base_data.time.interval;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.time.point.Date;

public class DateInterval extends AbstractInterval<Date, DateInterval> {

	public static final DateInterval NIL = new DateInterval(Date.NIL, Date.NIL, true);
	/** Decodes "start/end" (or one day); a month's code "yyyy-MM" gives the month's days. */
	public static final DataType<DateInterval> TYPE = new BasicDataType<>("DateInterval", NIL, s -> s.trim().matches("\\d+-\\d+")
			? ofMonth(ln.base_data.time.point.Month.TYPE.convert(s)) : decode(s, Date.TYPE, DateInterval::valueOf));

	private DateInterval(Date start, Date end, boolean nil) {
		super(start, end, nil);
	}

	public static DateInterval valueOf(Date start, Date end) {
		return start == null || start.isNIL() ? NIL : new DateInterval(start, end == null || end.isNIL() ? start : end, false);
	}

	private static DateInterval ofMonth(ln.base_data.time.point.Month month) {
		return month.isNIL() ? NIL : valueOf(Date.valueOf(month.getYear(), month.getMonth(), 1), month.getLastDayOfMonth());
	}

	public static DateInterval valueOf(Date point) {
		return valueOf(point, point);
	}

	/** The number of days in the interval. */
	public ln.base_data.time.period.Days toPeriod() {
		return isNIL() ? ln.base_data.time.period.Days.NIL : ln.base_data.time.period.Days.valueOf(start.timeUntil(end).getPeriodLength() + 1);
	}

	/** The i-th day of the interval (0 = the start). */
	public Date get(int index) {
		return start.add(ln.base_data.time.period.Days.valueOf(index));
	}

	public DateInterval add(ln.base_data.time.period.Days days) {
		return isNIL() ? this : valueOf(start.add(days), end.add(days));
	}

	public boolean overlaps(DateInterval other) {
		return intersects(other);
	}

	@Override
	public DataType<DateInterval> getDataType() {
		return TYPE;
	}
}
