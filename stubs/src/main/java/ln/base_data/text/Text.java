// Stand-in for the maker's library ln.base_data: a single-line text; plain texts (valueOf) and translated texts (UIText) are both Texts.
package ln.base_data.text;

import ln.base_data.AbstractDataType;
import ln.base_data.i18n.UIText;

public interface Text extends TextData<UIText>, Comparable<Text>, CharSequence {

	Text NIL = PlainText.NIL;
	AbstractDataType<Text> TYPE = PlainText.TEXT_TYPE;

	static Text valueOf(CharSequence value) {
		return PlainText.of(value == null ? null : value.toString());
	}

	static Text safeValueOf(CharSequence value) {
		return PlainText.of(value == null ? null : value.toString());
	}

	/** A text of the string of any value (NIL for null). */
	static Text safeValueOf(Object value) {
		return value == null ? NIL : PlainText.of(value instanceof Text ? ((Text) value).stringValue() : value.toString());
	}

	static Text tryValueOf(CharSequence value) {
		return PlainText.of(value == null ? null : value.toString());
	}

	String stringValue();

	@Override
	default int length() {
		return stringValue().length();
	}

	@Override
	default char charAt(int index) {
		return stringValue().charAt(index);
	}

	@Override
	default CharSequence subSequence(int start, int end) {
		return stringValue().subSequence(start, end);
	}

	@Override
	default boolean isEmpty() {
		return stringValue().isEmpty();
	}

	@Override
	default int compareTo(Text o) {
		return stringValue().compareTo(o.stringValue());
	}
}
