// Stand-in for the maker's library ln.base_data: a technical identifier.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class Identifier extends AbstractTextData<Identifier> implements TextData<Identifier>, Comparable<Identifier> {

	public static final Identifier NIL = new Identifier("");
	public static final DataType<Identifier> TYPE = new BasicDataType<>("Identifier", NIL, Identifier::valueOf);

	protected Identifier(String value) {
		super(value);
	}

	public static Identifier valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new Identifier(value.toString());
	}

	public static Identifier safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static Identifier tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	@Override
	public DataType<Identifier> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(Identifier o) {
		return value.compareTo(o.value);
	}
}
