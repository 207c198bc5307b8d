// Stand-in for the maker's library ln.application: cache content that is a map (concurrent or plain synchronized).
package ln.application.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapBasedCacheContent<K, V> implements CacheContent {

	public enum Type {
		CONCURRENT, SYNCHRONIZED, DEFAULT
	}

	private final Map<K, V> map;

	public MapBasedCacheContent() {
		this(Type.CONCURRENT);
	}

	public MapBasedCacheContent(Type type) {
		this.map = type != Type.SYNCHRONIZED ? new ConcurrentHashMap<>() : Collections.synchronizedMap(new HashMap<>());
	}

	public V get(K key) {
		return map.get(key);
	}

	public V put(K key, V value) {
		return map.put(key, value);
	}

	public V remove(K key) {
		return map.remove(key);
	}

	public boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public Map<K, V> getMap() {
		return map;
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public void clear() {
		map.clear();
	}
}
