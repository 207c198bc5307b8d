// Stand-in for the maker's library ln.base_data: base of a data type with an id, a NIL value and a NIL-aware string coding.
package ln.base_data;

import ln.base_encode.DecodingException;

public abstract class AbstractDataType<T> implements DataType<T> {

	private final int id;
	private final T nil;
	private final ParameterCategory category;

	protected AbstractDataType(int id, T nil, ParameterCategory category) {
		this.id = id;
		this.nil = nil;
		this.category = category;
	}

	public int getID() {
		return id;
	}

	@Override
	public T getNIL() {
		return nil;
	}

	@Override
	public String encode(T value) {
		return value == null || value.equals(nil) ? "" : encodeNotNIL(value);
	}

	@Override
	public T decode(String encoded) throws DecodingException {
		return encoded == null || encoded.isEmpty() ? nil : decodeNotNIL(encoded);
	}

	protected abstract String encodeNotNIL(T dataValue);

	protected abstract T decodeNotNIL(String encoded) throws DecodingException;
}
