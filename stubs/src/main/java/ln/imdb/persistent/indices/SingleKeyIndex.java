// Stand-in for the maker's library ln.imdb: finds the objects of a class by the value of one persistent field; an aborted transaction restores what it added and removed.
package ln.imdb.persistent.indices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.txn.Transaction;

/**
 * Holds the objects added to it; given a class, it also finds all objects of that class in the database of
 * the current transaction. The key of an object is the value of its field named keyField.
 */
public abstract class SingleKeyIndex<K, V> implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<?> elementClass;
	private final String keyField;
	private final Set<Object> added = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Set<Object> removed = Collections.newSetFromMap(new IdentityHashMap<>());

	protected SingleKeyIndex(Class<?> elementClass, String keyField) {
		this.elementClass = elementClass;
		this.keyField = keyField;
	}

	@SuppressWarnings("unchecked")
	private synchronized List<V> elements() {
		Set<Object> result = Collections.newSetFromMap(new IdentityHashMap<>());
		result.addAll(added);
		Transaction txn = Transaction.getNullableCurrent();
		if (elementClass != null && txn != null && txn.getIMDB() != null) {
			txn.getIMDB().iteratePersistentObjects(new DatabaseIteratorCallback() {
				@Override
				public void handleObject(PersistentObject object) {
					if (elementClass.isInstance(object)) {
						result.add(object);
					}
				}
			});
		}
		result.removeAll(removed);
		return new ArrayList<>((Set<V>) (Set<?>) result);
	}

	/** The keys under which the element is found: the value of its key field. */
	protected Collection<?> keysOf(Object element) {
		if (keyField == null || !(element instanceof PersistentObject)) {
			return Collections.emptySet();
		}
		PersistentObject object = (PersistentObject) element;
		for (int i = 0; i < object._ln_getFieldCount(); i++) {
			if (keyField.equals(object._ln_getFieldName(i))) {
				return Collections.singleton(object._ln_isSwappedField(i) ? Transaction.current().readSwapData(object, i) : object._ln_getFieldValue(i));
			}
		}
		return Collections.emptySet();
	}

	public Iterator<V> getAllElements() {
		return elements().iterator();
	}

	public Iterator<V> getElements(K key) {
		List<V> result = new ArrayList<>();
		for (V element : elements()) {
			if (keysOf(element).contains(key)) {
				result.add(element);
			}
		}
		return result.iterator();
	}

	/** Before a change: the transaction of the thread keeps what was added and removed. */
	private void changing() {
		Transaction.beforeCurrentWrite(this, "contents", () -> {
			List<Object> oldAdded = new ArrayList<>(added);
			List<Object> oldRemoved = new ArrayList<>(removed);
			return () -> {
				synchronized (this) {
					added.clear();
					added.addAll(oldAdded);
					removed.clear();
					removed.addAll(oldRemoved);
				}
			};
		});
	}

	public synchronized V getOrAdd(V element) {
		changing();
		removed.remove(element);
		added.add(element);
		return element;
	}

	public synchronized void remove(V element) {
		changing();
		added.remove(element);
		removed.add(element);
	}
}
