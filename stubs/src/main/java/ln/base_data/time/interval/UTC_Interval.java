// Stand-in for the maker's library ln.base_data: an interval from a start point in time to an end (both included).
package ln.base_data.time.interval;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.time.point.UTC;

public class UTC_Interval extends AbstractInterval<UTC, UTC_Interval> {

	public static final UTC_Interval NIL = new UTC_Interval(UTC.NIL, UTC.NIL, true);
	public static final DataType<UTC_Interval> TYPE = new BasicDataType<>("UTC_Interval", NIL, s -> decode(s, UTC.TYPE, UTC_Interval::valueOf));

	private UTC_Interval(UTC start, UTC end, boolean nil) {
		super(start, end, nil);
	}

	public static UTC_Interval valueOf(UTC start, UTC end) {
		return start == null || start.isNIL() ? NIL : new UTC_Interval(start, end == null || end.isNIL() ? start : end, false);
	}

	public static UTC_Interval valueOf(UTC point) {
		return valueOf(point, point);
	}

	@Override
	public DataType<UTC_Interval> getDataType() {
		return TYPE;
	}
}
