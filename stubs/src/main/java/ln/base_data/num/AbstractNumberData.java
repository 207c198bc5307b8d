// Stand-in for the maker's library ln.base_data: shared base of the number values (Int32, Int64, Float32, Float64, URIPort).
package ln.base_data.num;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_encode.DecodingException;

abstract class AbstractNumberData<T extends AbstractNumberData<T>> extends AbstractUnsortableData<T> implements Comparable<T> {

	final Number value;

	AbstractNumberData(Number value, boolean nil) {
		super(nil ? NIL_INSTANCE : null);
		this.value = value;
	}

	/** NIL for null, blank or unreadable text, else the type's decoding of it. */
	static <T> T tryParse(String value, DataType<T> type) {
		try {
			return value == null || value.trim().isEmpty() ? type.getNIL() : type.decode(value);
		} catch (DecodingException e) {
			return type.getNIL();
		}
	}

	public int intValue() {
		return value.intValue();
	}

	public long longValue() {
		return value.longValue();
	}

	public double doubleValue() {
		return value.doubleValue();
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(dfc == null ? String.valueOf(value) : dfc.getNumberFormat("#,##0.###").format(value));
	}

	@Override
	public String toString() {
		return isNIL() ? "" : String.valueOf(value);
	}

	@Override
	protected boolean equalsNotNIL(T o) {
		return value instanceof Double || value instanceof Float ? value.doubleValue() == o.value.doubleValue() : value.equals(o.value);
	}

	@Override
	protected int hashCodeNotNIL() {
		return value.hashCode();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(T o) {
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : ((Comparable<Number>) value).compareTo(o.value);
	}
}
