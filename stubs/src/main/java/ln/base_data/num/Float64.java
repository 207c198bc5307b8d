// Stand-in for the maker's library ln.base_data: a double precision number.
package ln.base_data.num;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class Float64 extends AbstractNumberData<Float64> {

	public static final Float64 NIL = new Float64(0, true);
	public static final DataType<Float64> TYPE = new BasicDataType<>("Float64", NIL, s -> valueOf(Double.parseDouble(s.trim())));

	private Float64(double value, boolean nil) {
		super(value, nil);
	}

	public static Float64 valueOf(double value) {
		return new Float64(value, false);
	}

	public static Float64 valueOf(Double value) {
		return value == null ? NIL : valueOf(value.doubleValue());
	}

	public static Float64 tryValueOf(String value) {
		return tryParse(value, TYPE);
	}

	@Override
	public DataType<Float64> getDataType() {
		return TYPE;
	}
}
