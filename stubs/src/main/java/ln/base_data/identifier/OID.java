// Stand-in for the maker's library ln.base_data: the id of a stored object as a Data value.
package ln.base_data.identifier;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class OID extends AbstractLongData<OID> {

	public static final OID NIL = new OID();
	public static final DataType<OID> TYPE = new BasicDataType<>("OID", NIL, s -> valueOf(Long.parseLong(s.trim())));

	private OID() {
		super(NIL_INSTANCE, 0);
	}

	private OID(long value) {
		super(value);
	}

	public static OID valueOf(long value) {
		return new OID(value);
	}

	public long longValue() {
		return value;
	}

	@Override
	public DataType<OID> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(String.valueOf(value));
	}

	@Override
	public int compareTo(OID o) {
		return Long.compare(value, o.value);
	}
}
