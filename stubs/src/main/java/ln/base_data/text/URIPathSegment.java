// Stand-in for the maker's library ln.base_data: one segment of a URI path.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class URIPathSegment extends AbstractTextData<URIPathSegment> implements TextData<URIPathSegment>, Comparable<URIPathSegment> {

	public static final URIPathSegment NIL = new URIPathSegment("");
	public static final DataType<URIPathSegment> TYPE = new BasicDataType<>("URIPathSegment", NIL, URIPathSegment::valueOf);

	protected URIPathSegment(String value) {
		super(value);
	}

	public static URIPathSegment valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new URIPathSegment(value.toString());
	}

	public static URIPathSegment safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static URIPathSegment tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	@Override
	public DataType<URIPathSegment> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(URIPathSegment o) {
		return value.compareTo(o.value);
	}
}
