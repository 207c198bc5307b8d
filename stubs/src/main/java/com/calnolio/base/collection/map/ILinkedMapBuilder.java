// Stand-in for the maker's library com.calnolio.base: builds an ordered immutable map entry by entry.
package com.calnolio.base.collection.map;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ILinkedMapBuilder<K, V> {

	private final Map<K, V> values = new LinkedHashMap<>();

	public static <K, V> ILinkedMapBuilder<K, V> of() {
		return new ILinkedMapBuilder<>();
	}

	public ILinkedMapBuilder<K, V> inject(K key, V value) {
		values.put(key, value);
		return this;
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public ILinkedMap<K, V> build() {
		return new ILinkedMap<>(new LinkedHashMap<>(values));
	}
}
