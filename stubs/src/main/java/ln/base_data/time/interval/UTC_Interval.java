// Stand-in for the maker's library ln.base_data: an interval from a start point in time to an end (both included).
package ln.base_data.time.interval;

import java.util.Objects;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;

public class UTC_Interval extends AbstractUnsortableData<UTC_Interval> {

	public static final UTC_Interval NIL = new UTC_Interval();
	public static final DataType<UTC_Interval> TYPE = new BasicDataType<>("UTC_Interval", NIL, s -> {
		String[] parts = s.split("/", 2);
		try {
			return valueOf(UTC.TYPE.decode(parts[0]), UTC.TYPE.decode(parts.length > 1 ? parts[1] : parts[0]));
		} catch (ln.base_encode.DecodingException e) {
			throw new IllegalArgumentException(e);
		}
	});

	private final UTC start;
	private final UTC end;

	private UTC_Interval() {
		super(NIL_INSTANCE);
		this.start = UTC.NIL;
		this.end = UTC.NIL;
	}

	private UTC_Interval(UTC start, UTC end) {
		this.start = start;
		this.end = end;
	}

	public static UTC_Interval valueOf(UTC start, UTC end) {
		if (start == null || start.isNIL()) {
			return NIL;
		}
		return new UTC_Interval(start, end == null || end.isNIL() ? start : end);
	}

	public static UTC_Interval valueOf(UTC point) {
		return valueOf(point, point);
	}

	public UTC getStart() {
		return start;
	}

	public UTC getEnd() {
		return end;
	}

	public boolean contains(UTC point) {
		return !isNIL() && point != null && !point.isNIL() && start.compareTo(point) <= 0 && end.compareTo(point) >= 0;
	}

	public boolean contains(UTC_Interval other) {
		return !isNIL() && other != null && !other.isNIL() && contains(other.start) && contains(other.end);
	}

	public boolean intersects(UTC_Interval other) {
		return !isNIL() && other != null && !other.isNIL() && start.compareTo(other.end) <= 0 && end.compareTo(other.start) >= 0;
	}

	@Override
	public DataType<UTC_Interval> getDataType() {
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
	protected boolean equalsNotNIL(UTC_Interval o) {
		return start.equals(o.start) && end.equals(o.end);
	}

	@Override
	protected int hashCodeNotNIL() {
		return Objects.hash(start, end);
	}
}
