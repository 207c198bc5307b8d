// Stand-in for the maker's library ln.application: cache content that is a collection given by its owner.
package ln.application.cache;

import java.util.Collection;

public class CollectionBasedCacheContent<C extends Collection<?>> implements CacheContent {

	private final C collection;

	public CollectionBasedCacheContent(C collection) {
		this.collection = collection;
	}

	public C getCollection() {
		return collection;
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
