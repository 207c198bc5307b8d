// Stand-in for the maker's library com.calnolio.base: a map that can be read, iterated as key-value entries.
package com.calnolio.base.collection.map;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import com.calnolio.base.collection.list.WList;

public interface RMap<K, V> extends Iterable<RMap.Entry<K, V>> {

	/** One key with its value. */
	final class Entry<K, V> {

		private final K key;
		private final V value;

		private Entry(K key, V value) {
			this.key = key;
			this.value = value;
		}

		public static <K, V> Entry<K, V> of(K key, V value) {
			return new Entry<>(key, value);
		}

		public static <K, V> Entry<K, V> of(Map.Entry<? extends K, ? extends V> entry) {
			return new Entry<>(entry.getKey(), entry.getValue());
		}

		public K key() {
			return key;
		}

		public V value() {
			return value;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Entry && Objects.equals(key, ((Entry<?, ?>) obj).key)
					&& Objects.equals(value, ((Entry<?, ?>) obj).value);
		}

		@Override
		public int hashCode() {
			return Objects.hash(key, value);
		}
	}

	Map<K, V> asJdkMap();

	default V getOrNull(Object key) {
		return asJdkMap().get(key);
	}

	default boolean containsKey(Object key) {
		return asJdkMap().containsKey(key);
	}

	default boolean isEmpty() {
		return asJdkMap().isEmpty();
	}

	default int count() {
		return asJdkMap().size();
	}

	@Override
	default Iterator<Entry<K, V>> iterator() {
		return asJdkMap().entrySet().stream().map(e -> Entry.<K, V>of(e)).iterator();
	}

	/** The entries grouped by a key made from each entry, each group's values made from its entries. */
	default <G, U> RMap<G, WList<U>> groupBy(Function<? super Entry<K, V>, G> groupKey,
			Function<? super Entry<K, V>, U> groupValue) {
		Map<G, WList<U>> groups = new LinkedHashMap<>();
		for (Entry<K, V> entry : this) {
			groups.computeIfAbsent(groupKey.apply(entry), k -> WList.of()).inject(groupValue.apply(entry));
		}
		return IMap.ofAll(groups);
	}
}
