// Stand-in for the maker's library ln.imdb: an index where one key finds at most one object.
package ln.imdb.persistent.indices;

import java.util.Iterator;

public abstract class UniqueSingleKeyIndex<K, V> extends SingleKeyIndex<K, V> {

	protected UniqueSingleKeyIndex(Class<?> elementClass, String keyField) {
		super(elementClass, keyField);
	}

	public V getElement(K key) {
		Iterator<V> elements = getElements(key);
		return elements.hasNext() ? elements.next() : null;
	}
}
