// Stand-in for the maker's library ln.base_data: a single precision number.
package ln.base_data.num;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Float32 extends AbstractUnsortableData<Float32> implements Comparable<Float32> {

	public static final Float32 NIL = new Float32();
	public static final DataType<Float32> TYPE = new BasicDataType<>("Float32", NIL, s -> valueOf(Float.parseFloat(s.trim())));

	private final float value;

	private Float32() {
		super(NIL_INSTANCE);
		this.value = 0;
	}

	private Float32(float value) {
		this.value = value;
	}

	public static Float32 valueOf(float value) {
		return new Float32(value);
	}

	public static Float32 valueOf(Float value) {
		return value == null ? NIL : new Float32(value);
	}

	public static Float32 tryValueOf(String value) {
		try {
			return value == null || value.trim().isEmpty() ? NIL : valueOf(Float.parseFloat(value.trim()));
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
	public DataType<Float32> getDataType() {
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
	protected boolean equalsNotNIL(Float32 o) {
		return value == o.value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Float.hashCode(value);
	}

	@Override
	public int compareTo(Float32 o) {
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : Float.compare(value, o.value);
	}
}
