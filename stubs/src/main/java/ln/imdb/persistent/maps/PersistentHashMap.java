// Stand-in for the maker's library ln.imdb: a map kept by the database, held as a JDK HashMap; a transaction that changes it restores its entries if it aborts.
package ln.imdb.persistent.maps;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import ln.imdb.txn.Transaction;

public class PersistentHashMap<K, V> extends HashMap<K, V> implements PersistentMap<K, V> {

	private static final long serialVersionUID = 1L;

	public PersistentHashMap() {
	}

	public PersistentHashMap(Map<? extends K, ? extends V> entries) {
		super(entries);
	}

	/** Before a change: the transaction of the thread keeps the entries as they were. */
	private void changing() {
		Transaction.beforeCurrentWrite(this, "contents", () -> {
			HashMap<K, V> old = new HashMap<>(this);
			return () -> {
				super.clear();
				old.forEach(super::put);
			};
		});
	}

	@Override
	public V put(K key, V value) {
		changing();
		return super.put(key, value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		changing();
		super.putAll(m);
	}

	@Override
	public V putIfAbsent(K key, V value) {
		changing();
		return super.putIfAbsent(key, value);
	}

	@Override
	public V remove(Object key) {
		changing();
		return super.remove(key);
	}

	@Override
	public boolean remove(Object key, Object value) {
		changing();
		return super.remove(key, value);
	}

	@Override
	public V replace(K key, V value) {
		changing();
		return super.replace(key, value);
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue) {
		changing();
		return super.replace(key, oldValue, newValue);
	}

	@Override
	public void replaceAll(BiFunction<? super K, ? super V, ? extends V> function) {
		changing();
		super.replaceAll(function);
	}

	@Override
	public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
		changing();
		return super.computeIfAbsent(key, mappingFunction);
	}

	@Override
	public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
		changing();
		return super.computeIfPresent(key, remappingFunction);
	}

	@Override
	public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
		changing();
		return super.compute(key, remappingFunction);
	}

	@Override
	public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
		changing();
		return super.merge(key, value, remappingFunction);
	}

	@Override
	public void clear() {
		changing();
		super.clear();
	}
}
