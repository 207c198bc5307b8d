// Stand-in for the maker's library ln.base_data: the type of a Data value: its NIL value, its name and its string coding.
package ln.base_data;

import ln.base_data.i18n.UIName;
import ln.base_encode.DecodingException;

public interface DataType<T> {

	T getNIL();

	UIName getUIName();

	String encode(T value);

	T decode(String encoded) throws DecodingException;

	/** The given value as a value of this type: itself if it is one, else decoded from its string; NIL if that fails. */
	@SuppressWarnings("unchecked")
	default T convert(Object value) {
		T nil = getNIL();
		if (value == null) {
			return nil;
		}
		if (nil != null && nil.getClass().isInstance(value)) {
			return (T) value;
		}
		try {
			return decode(value instanceof Data ? ((Data<?>) value).encode() : value.toString());
		} catch (RuntimeException e) {
			return nil;
		}
	}
}
