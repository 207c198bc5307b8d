// Stand-in for the maker's library ln.base_data: a single precision number.
package ln.base_data.num;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class Float32 extends AbstractNumberData<Float32> {

	public static final Float32 NIL = new Float32(0, true);
	public static final DataType<Float32> TYPE = new BasicDataType<>("Float32", NIL, s -> valueOf(Float.parseFloat(s.trim())));

	private Float32(float value, boolean nil) {
		super(value, nil);
	}

	public static Float32 valueOf(float value) {
		return new Float32(value, false);
	}

	public static Float32 valueOf(Float value) {
		return value == null ? NIL : valueOf(value.floatValue());
	}

	public static Float32 tryValueOf(String value) {
		return tryParse(value, TYPE);
	}

	@Override
	public DataType<Float32> getDataType() {
		return TYPE;
	}
}
