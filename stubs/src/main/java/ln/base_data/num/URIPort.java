// Stand-in for the maker's library ln.base_data: the port of a URI.
package ln.base_data.num;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class URIPort extends AbstractUnsortableData<URIPort> implements Comparable<URIPort> {

	public static final URIPort NIL = new URIPort();
	public static final DataType<URIPort> TYPE = new BasicDataType<>("URIPort", NIL, s -> valueOf(Integer.parseInt(s.trim())));

	private final int value;

	private URIPort() {
		super(NIL_INSTANCE);
		this.value = 0;
	}

	private URIPort(int value) {
		this.value = value;
	}

	public static URIPort valueOf(int value) {
		return new URIPort(value);
	}

	public static URIPort valueOf(Integer value) {
		return value == null ? NIL : new URIPort(value);
	}

	public static URIPort tryValueOf(int value) {
		return value > 0 && value <= 65535 ? valueOf(value) : NIL;
	}

	public static URIPort tryValueOf(String value) {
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
	public DataType<URIPort> getDataType() {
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
	protected boolean equalsNotNIL(URIPort o) {
		return value == o.value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Integer.hashCode(value);
	}

	@Override
	public int compareTo(URIPort o) {
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : Integer.compare(value, o.value);
	}
}
