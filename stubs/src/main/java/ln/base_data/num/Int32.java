// Stand-in for the maker's library ln.base_data: a 32-bit integer value.
package ln.base_data.num;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class Int32 extends AbstractNumberData<Int32> {

	public static final Int32 NIL = new Int32(0, true);
	public static final DataType<Int32> TYPE = new BasicDataType<>("Int32", NIL, s -> valueOf(Integer.parseInt(s.trim())));

	private Int32(int value, boolean nil) {
		super(value, nil);
	}

	public static Int32 valueOf(int value) {
		return new Int32(value, false);
	}

	public static Int32 valueOf(Integer value) {
		return value == null ? NIL : valueOf(value.intValue());
	}

	public static Int32 tryValueOf(String value) {
		return tryParse(value, TYPE);
	}

	@Override
	public DataType<Int32> getDataType() {
		return TYPE;
	}
}
