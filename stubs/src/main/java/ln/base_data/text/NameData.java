// Stand-in for the maker's library ln.base_data: a Data value that is a name (plain, translated, or with attributes).
package ln.base_data.text;

import java.util.function.Function;

import ln.base_data.BasicDataType;
import ln.base_data.Data;
import ln.base_data.DataType;

public interface NameData<T> extends TextData<T> {

	/** The data type of a kind of name. */
	interface NameDataType<T> extends DataType<T> {
	}

	/** A name data type made of a name, a NIL value and a decoder. */
	static <T> NameDataType<T> createNameDataType(String name, T nil, Function<String, T> decoder) {
		return createNameDataType(name, nil, decoder, Object::toString);
	}

	/** A name data type with its own coding for storage. */
	static <T> NameDataType<T> createNameDataType(String name, T nil, Function<String, T> decoder, Function<T, String> encoder) {
		class Type extends BasicDataType<T> implements NameDataType<T> {
			Type() {
				super(name, nil, decoder, encoder);
			}
		}
		return new Type();
	}

	/** The name as shown in the display language. */
	Name translateToName();

	/** The name that holds for all languages. */
	Name getGlobalName();
}
