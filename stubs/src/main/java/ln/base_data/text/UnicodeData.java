// Stand-in for the maker's library ln.base_data: a text of any unicode characters.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class UnicodeData extends AbstractTextData<UnicodeData> implements TextData<UnicodeData>, Comparable<UnicodeData> {

	public static final UnicodeData NIL = new UnicodeData("");
	public static final DataType<UnicodeData> TYPE = new BasicDataType<>("UnicodeData", NIL, UnicodeData::valueOf);

	protected UnicodeData(String value) {
		super(value);
	}

	public static UnicodeData valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new UnicodeData(value.toString());
	}

	public static UnicodeData safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static UnicodeData tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	@Override
	public DataType<UnicodeData> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(UnicodeData o) {
		return value.compareTo(o.value);
	}
}
