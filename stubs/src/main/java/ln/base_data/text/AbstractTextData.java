// Stand-in for the maker's library ln.base_data: base of the text values: a string that is NIL when null or empty.
package ln.base_data.text;

import ln.base_data.locale.DataFormatContext;

public abstract class AbstractTextData<T> implements TextData<T>, CharSequence {

	protected final String value;

	protected AbstractTextData(String value) {
		this.value = value == null ? "" : value;
	}

	@Override
	public boolean isNIL() {
		return value.isEmpty();
	}

	public String stringValue() {
		return value;
	}

	@Override
	public int length() {
		return value.length();
	}

	@Override
	public char charAt(int index) {
		return value.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return value.subSequence(start, end);
	}

	@Override
	public Text format(DataFormatContext dfc) {
		return Text.safeValueOf(value);
	}

	/** Order by the string value. */
	public int compareTo(AbstractTextData<?> o) {
		return value.compareTo(o.value);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((AbstractTextData<?>) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
