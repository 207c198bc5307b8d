// Stand-in for the maker's library ln.base_data: a URI as a Data value.
package ln.base_data.uri;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.text.AbstractTextData;

public class URI extends AbstractTextData<URI> implements Comparable<URI> {

	public static final URI NIL = new URI("");
	public static final DataType<URI> TYPE = new BasicDataType<>("URI", NIL, URI::valueOf);

	protected URI(String value) {
		super(value);
	}

	public static URI valueOf(String value) {
		return value == null || value.isEmpty() ? NIL : new URI(value);
	}

	/** The URI scheme://authority/path?query#fragment; NIL parts are left out. */
	public static URI valueOf(ln.base_data.text.URIScheme scheme, URIAuthority authority, URIPath path,
			ln.base_data.text.VarChar query, ln.base_data.text.VarChar fragment) {
		StringBuilder b = new StringBuilder();
		if (!scheme.isNIL()) {
			b.append(scheme.stringValue()).append(':');
		}
		if (!authority.isNIL()) {
			b.append("//").append(authority.stringValue());
		}
		if (!path.isNIL()) {
			b.append(path.stringValue().startsWith("/") || authority.isNIL() ? "" : "/").append(path.stringValue());
		}
		if (!query.isNIL()) {
			b.append('?').append(query.stringValue());
		}
		if (!fragment.isNIL()) {
			b.append('#').append(fragment.stringValue());
		}
		return valueOf(b.toString());
	}

	public static URI tryValueOf(String value) {
		return valueOf(value);
	}

	@Override
	public DataType<URI> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(URI o) {
		return value.compareTo(o.value);
	}
}
