// Stand-in for the maker's library ln.base_data: the plain (not translated) names that Name.valueOf makes.
package ln.base_data.text;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;

public final class PlainName extends AbstractTextData<UIText> implements Name {

	static final PlainName NIL = new PlainName("");
	@SuppressWarnings({"unchecked", "rawtypes"})
	static final NameData.NameDataType<Name> NAME_TYPE = (NameData.NameDataType) NameData.createNameDataType("Name", NIL, PlainName::of);

	private PlainName(String value) {
		super(value);
	}

	static PlainName of(String value) {
		return value == null || value.isEmpty() ? NIL : new PlainName(value);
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
		return (DataType) NAME_TYPE;
	}
}
