// Stand-in for the maker's library ln.base_data: the plain (not translated) text values that Text.valueOf makes.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;

public final class PlainText extends AbstractTextData<UIText> implements Text {

	static final PlainText NIL = new PlainText("");
	@SuppressWarnings({"unchecked", "rawtypes"})
	static final ln.base_data.AbstractDataType<Text> TEXT_TYPE = (ln.base_data.AbstractDataType) new BasicDataType<PlainText>("Text", NIL, PlainText::of);

	private PlainText(String value) {
		super(value);
	}

	static PlainText of(String value) {
		return value == null || value.isEmpty() ? NIL : new PlainText(value);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public DataType<UIText> getDataType() {
		return (DataType) TEXT_TYPE;
	}
}
