// Stand-in for the maker's library ln.base_data: the authority (host and port) of a URI.
package ln.base_data.uri;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.text.AbstractTextData;

public class URIAuthority extends AbstractTextData<URIAuthority> implements Comparable<URIAuthority> {

	public static final URIAuthority NIL = new URIAuthority("");
	public static final DataType<URIAuthority> TYPE = new BasicDataType<>("URIAuthority", NIL, URIAuthority::valueOf);

	protected URIAuthority(String value) {
		super(value);
	}

	public static URIAuthority valueOf(String value) {
		return value == null || value.isEmpty() ? NIL : new URIAuthority(value);
	}

	/** The authority host:port (the host alone for a NIL port). */
	public static URIAuthority tryValueOf(ln.base_data.text.URIHost host, ln.base_data.num.URIPort port) {
		return host.isNIL() ? NIL : valueOf(port.isNIL() ? host.stringValue() : host.stringValue() + ":" + port.intValue());
	}

	public static URIAuthority tryValueOf(String value) {
		return valueOf(value);
	}

	@Override
	public DataType<URIAuthority> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(URIAuthority o) {
		return value.compareTo(o.value);
	}
}
