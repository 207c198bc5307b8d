// Stand-in for the maker's library ln.base_data: a data type made of a name, a NIL value and a decoder from the stored string (toString() is the coding).
package ln.base_data;

import java.util.function.Function;

import ln.base_data.i18n.UIName;
import ln.base_encode.DecodingException;

public class BasicDataType<T> extends AbstractDataType<T> {

	private final String name;
	private final Function<String, T> decoder;
	private final Function<T, String> encoder;

	public BasicDataType(String name, T nil, Function<String, T> decoder) {
		this(name, nil, decoder, Object::toString);
	}

	public BasicDataType(String name, T nil, Function<String, T> decoder, Function<T, String> encoder) {
		super(0, nil, ParameterCategory.NONE);
		this.name = name;
		this.decoder = decoder;
		this.encoder = encoder;
	}

	@Override
	public UIName getUIName() {
		return UIName.GLOBAL(name);
	}

	@Override
	protected String encodeNotNIL(T value) {
		return encoder.apply(value);
	}

	@Override
	protected T decodeNotNIL(String encoded) throws DecodingException {
		try {
			return decoder.apply(encoded);
		} catch (RuntimeException e) {
			throw new DecodingException(name + ": " + encoded, e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
