// Stand-in for the maker's library com.calnolio.base: an immutable map.
package com.calnolio.base.collection.map;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IMap<K, V> implements RMap<K, V> {

	private final Map<K, V> values;

	private IMap(Map<K, V> values) {
		this.values = Collections.unmodifiableMap(values);
	}

	public static <K, V> IMap<K, V> of() {
		return new IMap<>(new LinkedHashMap<>());
	}

	public static <K, V> IMap<K, V> of(K key, V value) {
		Map<K, V> map = new LinkedHashMap<>();
		map.put(key, value);
		return new IMap<>(map);
	}

	public static <K, V> IMap<K, V> ofAll(Map<? extends K, ? extends V> values) {
		return new IMap<>(new LinkedHashMap<>(values));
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
