// Stand-in for the maker's library ln.base_data: a value of bytes.
package ln.base_data.other;

import java.util.Arrays;
import java.util.Base64;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Binary extends AbstractUnsortableData<Binary> {

	public static final Binary NIL = new Binary();
	public static final DataType<Binary> TYPE = new BasicDataType<>("Binary", NIL, s -> valueOf(Base64.getDecoder().decode(s)));

	private final byte[] bytes;

	private Binary() {
		super(NIL_INSTANCE);
		this.bytes = new byte[0];
	}

	private Binary(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public static Binary valueOf(byte[] bytes) {
		return bytes == null ? NIL : new Binary(bytes);
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	public int length() {
		return bytes.length;
	}

	@Override
	public DataType<Binary> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(bytes.length + " Bytes");
	}

	@Override
	public String toString() {
		return isNIL() ? "" : Base64.getEncoder().encodeToString(bytes);
	}

	@Override
	protected boolean equalsNotNIL(Binary o) {
		return Arrays.equals(bytes, o.bytes);
	}

	@Override
	protected int hashCodeNotNIL() {
		return Arrays.hashCode(bytes);
	}
}
