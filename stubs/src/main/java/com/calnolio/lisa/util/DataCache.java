// Stand-in for the maker's library com.calnolio.lisa.util: a cache of loaded data up to a total size; the least recently used entries go first.
package com.calnolio.lisa.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataCache<K, V> {

	/** Loads the data of a key and tells its size. */
	public interface CacheDataProvider<K, V> {

		V loadData(K key) throws IOException;

		int sizeOf(V data);
	}

	private final CacheDataProvider<K, V> provider;
	private final long maxSize;
	private final LinkedHashMap<K, V> entries = new LinkedHashMap<>(16, 0.75f, true);
	private long size;

	public DataCache(CacheDataProvider<K, V> provider, long maxSize) {
		this.provider = provider;
		this.maxSize = maxSize;
	}

	public synchronized V getData(K key) throws IOException {
		V v = entries.get(key);
		if (v == null) {
			v = provider.loadData(key);
			if (v != null) {
				entries.put(key, v);
				size += provider.sizeOf(v);
				shrink();
			}
		}
		return v;
	}

	private void shrink() {
		var it = entries.entrySet().iterator();
		while (size > maxSize && entries.size() > 1 && it.hasNext()) {
			Map.Entry<K, V> e = it.next();
			size -= provider.sizeOf(e.getValue());
			it.remove();
		}
	}

	public synchronized void clear() {
		entries.clear();
		size = 0;
	}
}
