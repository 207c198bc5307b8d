// Stand-in for the maker's library ln.base_data: the host of a URI.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class URIHost extends AbstractTextData<URIHost> implements TextData<URIHost>, Comparable<URIHost> {

	public static final URIHost NIL = new URIHost("");
	public static final DataType<URIHost> TYPE = new BasicDataType<>("URIHost", NIL, URIHost::valueOf);

	protected URIHost(String value) {
		super(value);
	}

	public static URIHost valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new URIHost(value.toString());
	}

	public static URIHost safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static URIHost tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	@Override
	public DataType<URIHost> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(URIHost o) {
		return value.compareTo(o.value);
	}
}
