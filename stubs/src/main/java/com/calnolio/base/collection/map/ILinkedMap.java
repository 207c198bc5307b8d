// Stand-in for the maker's library com.calnolio.base: an immutable map that keeps the order of its entries.
package com.calnolio.base.collection.map;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ILinkedMap<K, V> implements RMap<K, V> {

	private final Map<K, V> values;

	ILinkedMap(Map<K, V> values) {
		this.values = Collections.unmodifiableMap(values);
	}

	public static <K, V> ILinkedMap<K, V> of() {
		return new ILinkedMap<>(new LinkedHashMap<>());
	}

	public static <K, V> ILinkedMap<K, V> ofAll(Iterable<? extends RMap.Entry<? extends K, ? extends V>> entries) {
		Map<K, V> map = new LinkedHashMap<>();
		for (RMap.Entry<? extends K, ? extends V> entry : entries) {
			map.put(entry.key(), entry.value());
		}
		return new ILinkedMap<>(map);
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
