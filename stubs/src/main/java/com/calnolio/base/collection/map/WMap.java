// Stand-in for the maker's library com.calnolio.base: a map that can be written.
package com.calnolio.base.collection.map;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WMap<K, V> implements RMap<K, V> {

	private final Map<K, V> values = new LinkedHashMap<>();

	public static <K, V> WMap<K, V> of() {
		return new WMap<>();
	}

	public void inject(K key, V value) {
		values.put(key, value);
	}

	public V remove(Object key) {
		return values.remove(key);
	}

	public void clear() {
		values.clear();
	}

	@Override
	public Map<K, V> asJdkMap() {
		return values;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
