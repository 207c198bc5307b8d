// Stand-in for the maker's library ln.base_data: an interval from a start day to an end (both included).
package ln.base_data.time.interval;

import java.util.Objects;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;

public class DateInterval extends AbstractUnsortableData<DateInterval> {

	public static final DateInterval NIL = new DateInterval();
	public static final DataType<DateInterval> TYPE = new BasicDataType<>("DateInterval", NIL, s -> {
		String[] parts = s.split("/", 2);
		try {
			return valueOf(Date.TYPE.decode(parts[0]), Date.TYPE.decode(parts.length > 1 ? parts[1] : parts[0]));
		} catch (ln.base_encode.DecodingException e) {
			throw new IllegalArgumentException(e);
		}
	});

	private final Date start;
	private final Date end;

	private DateInterval() {
		super(NIL_INSTANCE);
		this.start = Date.NIL;
		this.end = Date.NIL;
	}

	private DateInterval(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	public static DateInterval valueOf(Date start, Date end) {
		if (start == null || start.isNIL()) {
			return NIL;
		}
		return new DateInterval(start, end == null || end.isNIL() ? start : end);
	}

	public static DateInterval valueOf(Date point) {
		return valueOf(point, point);
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public boolean contains(Date point) {
		return !isNIL() && point != null && !point.isNIL() && start.compareTo(point) <= 0 && end.compareTo(point) >= 0;
	}

	public boolean contains(DateInterval other) {
		return !isNIL() && other != null && !other.isNIL() && contains(other.start) && contains(other.end);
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

	public boolean intersects(DateInterval other) {
		return !isNIL() && other != null && !other.isNIL() && start.compareTo(other.end) <= 0 && end.compareTo(other.start) >= 0;
	}

	@Override
	public DataType<DateInterval> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(start.format(dfc).stringValue() + " - " + end.format(dfc).stringValue());
	}

	@Override
	public String toString() {
		return isNIL() ? "" : start + "/" + end;
	}

	@Override
	protected boolean equalsNotNIL(DateInterval o) {
		return start.equals(o.start) && end.equals(o.end);
	}

	@Override
	protected int hashCodeNotNIL() {
		return Objects.hash(start, end);
	}
}
