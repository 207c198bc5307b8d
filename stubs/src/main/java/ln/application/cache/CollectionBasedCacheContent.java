// Stand-in for the maker's library ln.application: cache content that is a thread-safe collection.
package ln.application.cache;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CollectionBasedCacheContent<T> implements CacheContent {

	private final Collection<T> collection = new ConcurrentLinkedQueue<>();

	public Collection<T> getCollection() {
		return collection;
	}

	public boolean add(T element) {
		return collection.add(element);
	}

	public boolean remove(T element) {
		return collection.remove(element);
	}

	@Override
	public int size() {
		return collection.size();
	}

	@Override
	public void clear() {
		collection.clear();
	}
}
