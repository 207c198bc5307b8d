// Stand-in for the maker's library ln.base_data: a read-only set of values, itself a Data value.
package ln.base_data.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class ReadableDataSet<T> extends AbstractUnsortableData<ReadableDataSet<T>> implements Iterable<T> {

	@SuppressWarnings("rawtypes")
	public static final ReadableDataSet NIL = new ReadableDataSet<>(Collections.emptySet());
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static final DataType<ReadableDataSet> TYPE = (DataType) new BasicDataType("ReadableDataSet", NIL, (java.util.function.Function) s -> NIL);

	private final Set<T> set;

	private ReadableDataSet(Collection<? extends T> elements) {
		this.set = Collections.unmodifiableSet(new LinkedHashSet<>(elements));
	}

	/** The set of the elements of an Iterable or an array. */
	@SuppressWarnings("unchecked")
	public static <T> ReadableDataSet<T> valueOf(Object elements) {
		Set<T> set = new LinkedHashSet<>();
		if (elements instanceof Iterable) {
			for (Object t : (Iterable<?>) elements) {
				set.add((T) t);
			}
		} else if (elements instanceof Object[]) {
			for (Object t : (Object[]) elements) {
				set.add((T) t);
			}
		} else if (elements != null) {
			throw new IllegalArgumentException("not a collection: " + elements.getClass().getName());
		}
		return new ReadableDataSet<>(set);
	}

	public boolean contains(T element) {
		return set.contains(element);
	}

	public int size() {
		return set.size();
	}

	@Override
	public Iterator<T> iterator() {
		return set.iterator();
	}

	@Override
	public boolean isNIL() {
		return set.isEmpty();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public DataType<ReadableDataSet<T>> getDataType() {
		return (DataType) TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(set.toString());
	}

	@Override
	protected boolean equalsNotNIL(ReadableDataSet<T> o) {
		return set.equals(o.set);
	}

	@Override
	protected int hashCodeNotNIL() {
		return set.hashCode();
	}
}
