// Stand-in for the maker's library ln.base_data: a 64-bit integer value.
package ln.base_data.num;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Int64 extends AbstractUnsortableData<Int64> implements Comparable<Int64> {

	public static final Int64 NIL = new Int64();
	public static final DataType<Int64> TYPE = new BasicDataType<>("Int64", NIL, s -> valueOf(Long.parseLong(s.trim())));

	private final long value;

	private Int64() {
		super(NIL_INSTANCE);
		this.value = 0;
	}

	private Int64(long value) {
		this.value = value;
	}

	public static Int64 valueOf(long value) {
		return new Int64(value);
	}

	public static Int64 valueOf(Long value) {
		return value == null ? NIL : new Int64(value);
	}

	public static Int64 tryValueOf(String value) {
		try {
			return value == null || value.trim().isEmpty() ? NIL : valueOf(Long.parseLong(value.trim()));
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
	public DataType<Int64> getDataType() {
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
	protected boolean equalsNotNIL(Int64 o) {
		return value == o.value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Long.hashCode(value);
	}

	@Override
	public int compareTo(Int64 o) {
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : Long.compare(value, o.value);
	}
}
