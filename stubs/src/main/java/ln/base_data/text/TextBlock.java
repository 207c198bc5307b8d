// Stand-in for the maker's library ln.base_data: a multi-line text value.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class TextBlock extends AbstractTextData<TextBlock> implements TextData<TextBlock>, Comparable<TextBlock> {

	public static final TextBlock NIL = new TextBlock("");
	public static final DataType<TextBlock> TYPE = new BasicDataType<>("TextBlock", NIL, TextBlock::valueOf);

	protected TextBlock(String value) {
		super(value);
	}

	public static TextBlock valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new TextBlock(value.toString());
	}

	public static TextBlock safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static TextBlock tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	@Override
	public DataType<TextBlock> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(TextBlock o) {
		return value.compareTo(o.value);
	}
}
