// Stand-in for the maker's library ln.base_data: the name of a skin (look) of a resource.
package ln.base_data.other;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.text.AbstractTextData;

public class Skin extends AbstractTextData<Skin> implements Comparable<Skin> {

	public static final Skin NIL = new Skin("");
	public static final DataType<Skin> TYPE = new BasicDataType<>("Skin", NIL, Skin::valueOf);

	protected Skin(String value) {
		super(value);
	}

	public static Skin valueOf(String value) {
		return value == null || value.isEmpty() ? NIL : new Skin(value);
	}

	public static Skin valueOf(ln.base_data.text.NameData<?> name) {
		return name == null || name.isNIL() ? NIL : valueOf(name.getGlobalName().stringValue());
	}

	@Override
	public DataType<Skin> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(Skin o) {
		return value.compareTo(o.value);
	}
}
