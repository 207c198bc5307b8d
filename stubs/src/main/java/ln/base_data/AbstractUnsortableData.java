// Stand-in for the maker's library ln.base_data: base of a Data value without order: NIL flag, equality and formatting.
package ln.base_data;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public abstract class AbstractUnsortableData<T extends Data<T>> implements Data<T> {

	protected static final Object NIL_INSTANCE = new Object();

	private final boolean nil;

	protected AbstractUnsortableData() {
		this.nil = false;
	}

	protected AbstractUnsortableData(Object nilMarker) {
		this.nil = nilMarker == NIL_INSTANCE;
	}

	@Override
	public boolean isNIL() {
		return nil;
	}

	@Override
	public Text format(DataFormatContext dfc) {
		return nil ? Text.NIL : formatNotNIL(dfc);
	}

	protected abstract Text formatNotNIL(DataFormatContext dfc);

	protected abstract boolean equalsNotNIL(T o);

	protected abstract int hashCodeNotNIL();

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		AbstractUnsortableData<T> other = (AbstractUnsortableData<T>) o;
		if (nil || other.nil) {
			return nil == other.nil;
		}
		return equalsNotNIL((T) o);
	}

	@Override
	public int hashCode() {
		return nil ? 0 : hashCodeNotNIL();
	}

	@Override
	public String toString() {
		return format(null).stringValue();
	}
}
