// Stand-in for the maker's library ln.base_log: a log that keeps one value per key, changed by a function on each event.
package ln.base_log.maplog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public class MapLog<K, V> {

	private final Map<K, V> values = new LinkedHashMap<>();
	private final Supplier<V> initial;

	public MapLog(Supplier<V> initial) {
		this.initial = initial;
	}

	/** Sets the value of the key to what the function makes of the key and its old value (a fresh value if none). */
	public synchronized V log(K key, BiFunction<K, V, V> function) {
		V value = function.apply(key, values.computeIfAbsent(key, k -> initial.get()));
		values.put(key, value);
		return value;
	}
}
