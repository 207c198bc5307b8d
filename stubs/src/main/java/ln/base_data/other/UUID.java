// Stand-in for the maker's library ln.base_data: a universally unique id as a Data value.
package ln.base_data.other;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class UUID extends AbstractUnsortableData<UUID> implements Comparable<UUID> {

	public static final UUID NIL = new UUID();
	public static final DataType<UUID> TYPE = new BasicDataType<>("UUID", NIL, UUID::fromString);

	private final java.util.UUID value;

	private UUID() {
		super(NIL_INSTANCE);
		this.value = null;
	}

	private UUID(java.util.UUID value) {
		this.value = value;
	}

	public static UUID createRandom() {
		return new UUID(java.util.UUID.randomUUID());
	}

	public static UUID fromString(String value) {
		return value == null || value.isEmpty() ? NIL : new UUID(java.util.UUID.fromString(value));
	}

	public static UUID valueOf(java.util.UUID value) {
		return value == null ? NIL : new UUID(value);
	}

	public static UUID valueOf(long mostSignificantBits, long leastSignificantBits) {
		return new UUID(new java.util.UUID(mostSignificantBits, leastSignificantBits));
	}

	public static UUID valueOf(String value) {
		return fromString(value);
	}

	public static UUID tryValueOf(String value) {
		try {
			return fromString(value);
		} catch (IllegalArgumentException e) {
			return NIL;
		}
	}

	public String stringValue() {
		return toString();
	}

	public java.util.UUID getUUID() {
		return value;
	}

	@Override
	public DataType<UUID> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(value.toString());
	}

	@Override
	public String toString() {
		return isNIL() ? "" : value.toString();
	}

	@Override
	protected boolean equalsNotNIL(UUID o) {
		return value.equals(o.value);
	}

	@Override
	protected int hashCodeNotNIL() {
		return value.hashCode();
	}

	@Override
	public int compareTo(UUID o) {
		return toString().compareTo(o.toString());
	}
}
