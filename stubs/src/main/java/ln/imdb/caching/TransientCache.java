// Stand-in for the maker's library ln.imdb: a cache of computed values beside a database, not persisted; oldest entries go first.
package ln.imdb.caching;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.imdb.ModuleIMDB;
import ln.imdb.Revision;
import ln.imdb.caching.pushoutpolicies.LimitTotalSizePushOutPolicy;

public class TransientCache<K extends CacheKey, V> {

	private final String name;
	private final Computable<K, V> computable;
	private final Map<K, V> entries = new LinkedHashMap<>(16, 0.75f, true);
	private final Map<K, Long> sizes = new LinkedHashMap<>();
	private LimitTotalSizePushOutPolicy pushOutPolicy;
	private long totalSize;

	public TransientCache(String name, Computable<K, V> computable, ModuleIMDB imdb, boolean autoWriteThrough) {
		this.name = name;
		this.computable = computable;
		imdb.addTransientCache(this);
	}

	public String getName() {
		return name;
	}

	public synchronized int getCurrentCacheNumber() {
		return entries.size();
	}

	public synchronized void setPushOutPolicy(LimitTotalSizePushOutPolicy pushOutPolicy) {
		this.pushOutPolicy = pushOutPolicy;
		pushOut();
	}

	@SuppressWarnings("unchecked")
	public synchronized V getValue(K key, Revision revision) {
		V value = entries.get(key);
		if (value == null && !entries.containsKey(key)) {
			value = computable.compute(key, revision);
			K stored = (K) key.cloneKey();
			long size = computable.getEntrySizeInByte(value);
			entries.put(stored, value);
			sizes.put(stored, size);
			totalSize += size;
			pushOut();
		}
		return value;
	}

	public synchronized void clear(Revision revision, CacheClearing clearing) {
		for (Iterator<K> keys = entries.keySet().iterator(); keys.hasNext();) {
			K key = keys.next();
			List<CachePartIdentifier> path = new ArrayList<>();
			key.fillCachePartIdentifierPath(path);
			if (clearing.matches(key, path)) {
				keys.remove();
				totalSize -= sizes.remove(key);
			}
		}
	}

	private void pushOut() {
		Iterator<K> eldest = entries.keySet().iterator();
		while (pushOutPolicy != null && pushOutPolicy.mustPushOut(totalSize) && eldest.hasNext()) {
			K key = eldest.next();
			eldest.remove();
			totalSize -= sizes.remove(key);
		}
	}
}
