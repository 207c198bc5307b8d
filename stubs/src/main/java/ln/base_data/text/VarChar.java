// Stand-in for the maker's library ln.base_data: a text of variable length.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class VarChar extends AbstractTextData<VarChar> implements TextData<VarChar>, Comparable<VarChar> {

	public static final VarChar NIL = new VarChar("");
	public static final DataType<VarChar> TYPE = new BasicDataType<>("VarChar", NIL, VarChar::valueOf);

	protected VarChar(String value) {
		super(value);
	}

	public static VarChar valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new VarChar(value.toString());
	}

	public static VarChar safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static VarChar tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	@Override
	public DataType<VarChar> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(VarChar o) {
		return value.compareTo(o.value);
	}
}
