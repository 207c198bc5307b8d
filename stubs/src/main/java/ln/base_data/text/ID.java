// Stand-in for the maker's library ln.base_data: an id string.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class ID extends AbstractTextData<ID> implements TextData<ID>, Comparable<ID> {

	public static final ID NIL = new ID("");
	public static final DataType<ID> TYPE = new BasicDataType<>("ID", NIL, ID::valueOf);

	protected ID(String value) {
		super(value);
	}

	public static ID valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new ID(value.toString());
	}

	public static ID safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static ID tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	@Override
	public DataType<ID> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(ID o) {
		return value.compareTo(o.value);
	}
}
