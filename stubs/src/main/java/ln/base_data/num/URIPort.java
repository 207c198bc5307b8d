// Stand-in for the maker's library ln.base_data: the port of a URI.
package ln.base_data.num;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class URIPort extends AbstractNumberData<URIPort> {

	public static final URIPort NIL = new URIPort(0, true);
	public static final DataType<URIPort> TYPE = new BasicDataType<>("URIPort", NIL, s -> valueOf(Integer.parseInt(s.trim())));

	private URIPort(int value, boolean nil) {
		super(value, nil);
	}

	public static URIPort valueOf(int value) {
		return new URIPort(value, false);
	}

	public static URIPort valueOf(Integer value) {
		return value == null ? NIL : valueOf(value.intValue());
	}

	public static URIPort tryValueOf(int value) {
		return value > 0 && value <= 65535 ? valueOf(value) : NIL;
	}

	public static URIPort tryValueOf(String value) {
		return tryParse(value, TYPE);
	}

	@Override
	public DataType<URIPort> getDataType() {
		return TYPE;
	}
}
