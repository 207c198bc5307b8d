// Stand-in for the maker's library ln.base_data: a 64-bit integer value.
package ln.base_data.num;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class Int64 extends AbstractNumberData<Int64> {

	public static final Int64 NIL = new Int64(0, true);
	public static final DataType<Int64> TYPE = new BasicDataType<>("Int64", NIL, s -> valueOf(Long.parseLong(s.trim())));

	private Int64(long value, boolean nil) {
		super(value, nil);
	}

	public static Int64 valueOf(long value) {
		return new Int64(value, false);
	}

	public static Int64 valueOf(Long value) {
		return value == null ? NIL : valueOf(value.longValue());
	}

	public static Int64 tryValueOf(String value) {
		return tryParse(value, TYPE);
	}

	@Override
	public DataType<Int64> getDataType() {
		return TYPE;
	}
}
