// Stand-in for the maker's library ln.application: a cache of the application: contents by id.
package ln.application.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {

	private final Map<CacheID<?>, CacheContent> contents = new ConcurrentHashMap<>();

	public void addCacheContent(CacheID<?> id, CacheContent content) {
		contents.put(id, content);
	}

	@SuppressWarnings("unchecked")
	public <C extends CacheContent> C getCacheContent(CacheID<?> id) {
		return (C) contents.get(id);
	}

	public void clear() {
		contents.values().forEach(CacheContent::clear);
	}
}
