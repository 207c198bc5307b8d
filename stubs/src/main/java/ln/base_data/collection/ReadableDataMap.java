// Stand-in for the maker's library ln.base_data: a read-only map of Data values, itself a Data value.
package ln.base_data.collection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.calnolio.base.collection.map.RMap;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class ReadableDataMap<K, V> extends AbstractUnsortableData<ReadableDataMap<K, V>> implements RMap<K, V> {

	@SuppressWarnings("rawtypes")
	public static final ReadableDataMap NIL = new ReadableDataMap<>(Collections.emptyMap());
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static final DataType<ReadableDataMap> TYPE = (DataType) new BasicDataType("ReadableDataMap", NIL, (java.util.function.Function) s -> NIL);

	private final Map<K, V> map;

	private ReadableDataMap(Map<K, V> map) {
		this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
	}

	/** The map of the given one: a java.util.Map, or entries that have key() and value() (or getKey() and getValue()). */
	@SuppressWarnings("unchecked")
	public static <K, V> ReadableDataMap<K, V> valueOf(Object source) {
		Map<K, V> result = new LinkedHashMap<>();
		if (source instanceof Map) {
			result.putAll((Map<K, V>) source);
		} else if (source instanceof RMap) {
			result.putAll(((RMap<K, V>) source).asJdkMap());
		} else if (source instanceof Iterable) {
			for (Object entry : (Iterable<?>) source) {
				if (entry instanceof Map.Entry) {
					result.put(((Map.Entry<K, V>) entry).getKey(), ((Map.Entry<K, V>) entry).getValue());
				} else {
					result.put((K) call(entry, "key", "getKey"), (V) call(entry, "value", "getValue"));
				}
			}
		} else if (source != null) {
			throw new IllegalArgumentException("not a map: " + source.getClass().getName());
		}
		return new ReadableDataMap<>(result);
	}

	private static Object call(Object o, String name, String alternative) {
		for (String n : new String[] {name, alternative}) {
			try {
				return o.getClass().getMethod(n).invoke(o);
			} catch (ReflectiveOperationException e) {
				// try the other name
			}
		}
		throw new IllegalArgumentException("not a map entry: " + o.getClass().getName());
	}

	@Override
	public Map<K, V> asJdkMap() {
		return map;
	}

	/** The entries the condition accepts. */
	public java.util.stream.Stream<RMap.Entry<K, V>> filter(java.util.function.Predicate<? super RMap.Entry<K, V>> condition) {
		return map.entrySet().stream().map(e -> RMap.Entry.<K, V>of(e)).filter(condition);
	}

	public V get(K key) {
		return map.get(key);
	}

	public V getIfPresent(K key) {
		return map.get(key);
	}

	public Set<Map.Entry<K, V>> entrySet() {
		return map.entrySet();
	}

	public Set<K> keySet() {
		return map.keySet();
	}

	public int size() {
		return map.size();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public boolean isNIL() {
		return map.isEmpty();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public DataType<ReadableDataMap<K, V>> getDataType() {
		return (DataType) TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(map.toString());
	}

	@Override
	protected boolean equalsNotNIL(ReadableDataMap<K, V> o) {
		return map.equals(o.map);
	}

	@Override
	protected int hashCodeNotNIL() {
		return map.hashCode();
	}
}
