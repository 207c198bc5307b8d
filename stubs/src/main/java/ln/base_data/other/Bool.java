// Stand-in for the maker's library ln.base_data: a boolean value that may be NIL.
package ln.base_data.other;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Bool extends AbstractUnsortableData<Bool> {

	public static final Bool NIL = new Bool();
	public static final Bool TRUE = new Bool(true);
	public static final Bool FALSE = new Bool(false);
	public static final DataType<Bool> TYPE = new BasicDataType<>("Bool", NIL, s -> valueOf(Boolean.parseBoolean(s.trim())));

	private final boolean value;

	private Bool() {
		super(NIL_INSTANCE);
		this.value = false;
	}

	private Bool(boolean value) {
		this.value = value;
	}

	public static Bool valueOf(boolean value) {
		return value ? TRUE : FALSE;
	}

	public static Bool valueOf(Boolean value) {
		return value == null ? NIL : valueOf(value.booleanValue());
	}

	public boolean isTrue() {
		return !isNIL() && value;
	}

	public boolean booleanValue() {
		return value;
	}

	public String encode() {
		return TYPE.encode(this);
	}

	@Override
	public DataType<Bool> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(String.valueOf(value));
	}

	@Override
	public String toString() {
		return isNIL() ? "" : String.valueOf(value);
	}

	@Override
	protected boolean equalsNotNIL(Bool o) {
		return value == o.value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Boolean.hashCode(value);
	}
}
