// Stand-in for the maker's library ln.base_data: a 32-bit integer value.
package ln.base_data.num;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Int32 extends AbstractUnsortableData<Int32> implements Comparable<Int32> {

	public static final Int32 NIL = new Int32();
	public static final DataType<Int32> TYPE = new BasicDataType<>("Int32", NIL, s -> valueOf(Integer.parseInt(s.trim())));

	private final int value;

	private Int32() {
		super(NIL_INSTANCE);
		this.value = 0;
	}

	private Int32(int value) {
		this.value = value;
	}

	public static Int32 valueOf(int value) {
		return new Int32(value);
	}

	public static Int32 valueOf(Integer value) {
		return value == null ? NIL : new Int32(value);
	}

	public static Int32 tryValueOf(String value) {
		try {
			return value == null || value.trim().isEmpty() ? NIL : valueOf(Integer.parseInt(value.trim()));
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
	public DataType<Int32> getDataType() {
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
	protected boolean equalsNotNIL(Int32 o) {
		return value == o.value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Integer.hashCode(value);
	}

	@Override
	public int compareTo(Int32 o) {
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : Integer.compare(value, o.value);
	}
}
