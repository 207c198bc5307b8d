// Stand-in for the maker's library ln.base_data: the scheme of a URI.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class URIScheme extends AbstractTextData<URIScheme> implements TextData<URIScheme>, Comparable<URIScheme> {

	public static final URIScheme NIL = new URIScheme("");
	public static final DataType<URIScheme> TYPE = new BasicDataType<>("URIScheme", NIL, URIScheme::valueOf);

	public static final URIScheme HTTP = new URIScheme("http");
	public static final URIScheme HTTPS = new URIScheme("https");
	public static final URIScheme LN = new URIScheme("ln");

	protected URIScheme(String value) {
		super(value);
	}

	public static URIScheme valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new URIScheme(value.toString());
	}

	public static URIScheme safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static URIScheme tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	@Override
	public DataType<URIScheme> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(URIScheme o) {
		return value.compareTo(o.value);
	}
}
