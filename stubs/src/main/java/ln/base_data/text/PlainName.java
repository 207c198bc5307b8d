// Stand-in for the maker's library ln.base_data: the plain (not translated) names that Name.valueOf makes.
package ln.base_data.text;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;

public final class PlainName extends AbstractTextData<UIText> implements Name {

	private PlainName(String value) {
		super(value);
	}

	/** The empty name, made once for Name.NIL. */
	static PlainName createNIL() {
		return new PlainName("");
	}

	static PlainName of(String value) {
		return value == null || value.isEmpty() ? (PlainName) Name.NIL : new PlainName(value);
	}

	@Override
	public Name translateToName() {
		return this;
	}

	@Override
	public Name getGlobalName() {
		return this;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public DataType<UIText> getDataType() {
		return (DataType) Name.TYPE;
	}
}
