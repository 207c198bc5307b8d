// Stand-in for the maker's library ln.base_data: a double precision number.
package ln.base_data.num;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Float64 extends AbstractUnsortableData<Float64> implements Comparable<Float64> {

	public static final Float64 NIL = new Float64();
	public static final DataType<Float64> TYPE = new BasicDataType<>("Float64", NIL, s -> valueOf(Double.parseDouble(s.trim())));

	private final double value;

	private Float64() {
		super(NIL_INSTANCE);
		this.value = 0;
	}

	private Float64(double value) {
		this.value = value;
	}

	public static Float64 valueOf(double value) {
		return new Float64(value);
	}

	public static Float64 valueOf(Double value) {
		return value == null ? NIL : new Float64(value);
	}

	public static Float64 tryValueOf(String value) {
		try {
			return value == null || value.trim().isEmpty() ? NIL : valueOf(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return NIL;
		}
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public double doubleValue() {
		return value;
	}

	@Override
	public DataType<Float64> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(dfc == null ? String.valueOf(value) : java.text.NumberFormat.getInstance(dfc.getLocale()).format(value));
	}

	@Override
	public String toString() {
		return isNIL() ? "" : String.valueOf(value);
	}

	@Override
	protected boolean equalsNotNIL(Float64 o) {
		return value == o.value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Double.hashCode(value);
	}

	@Override
	public int compareTo(Float64 o) {
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : Double.compare(value, o.value);
	}
}
