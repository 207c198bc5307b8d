// Stand-in for the maker's library ln.base_data: shared base of the Data values held as one long number (points and periods of time, OID): equality, hash code, order and text of the number.
package ln.base_data;

public abstract class AbstractLongData<T extends AbstractLongData<T>> extends AbstractUnsortableData<T> implements Comparable<T> {

	protected final long value;

	/** The NIL value (nilMarker is NIL_INSTANCE), holding the given number. */
	protected AbstractLongData(Object nilMarker, long value) {
		super(nilMarker);
		this.value = value;
	}

	protected AbstractLongData(long value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : String.valueOf(value);
	}

	@Override
	protected boolean equalsNotNIL(T o) {
		return value == o.value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Long.hashCode(value);
	}

	@Override
	public int compareTo(T o) {
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : Long.compare(value, o.value);
	}
}
