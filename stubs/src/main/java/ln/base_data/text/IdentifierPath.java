// Stand-in for the maker's library ln.base_data: a dotted path of identifiers.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class IdentifierPath extends AbstractTextData<IdentifierPath> implements TextData<IdentifierPath>, Comparable<IdentifierPath> {

	public static final IdentifierPath NIL = new IdentifierPath("");
	public static final DataType<IdentifierPath> TYPE = new BasicDataType<>("IdentifierPath", NIL, IdentifierPath::valueOf);

	protected IdentifierPath(String value) {
		super(value);
	}

	public static IdentifierPath valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new IdentifierPath(value.toString());
	}

	public static IdentifierPath safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static IdentifierPath tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	@Override
	public DataType<IdentifierPath> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(IdentifierPath o) {
		return value.compareTo(o.value);
	}
}
