// Stand-in for the maker's library ln.base_data: a typed value that may be NIL and formats itself for a locale.
package ln.base_data;

import java.io.Serializable;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public interface Data<T> extends Serializable {

	DataType<T> getDataType();

	boolean isNIL();

	Text format(DataFormatContext dfc);

	/** The value in the string coding of its data type. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	default String encode() {
		return ((DataType) getDataType()).encode(this);
	}
}
