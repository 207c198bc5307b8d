// Stand-in for the maker's library ln.imdb: an index of the objects of a class by one field (several objects per key).
package ln.imdb.persistent.indices;

public class MapChangeListBasedSingleKeyIndex<K, V> extends SingleKeyIndex<K, V> {

	public MapChangeListBasedSingleKeyIndex(Class<V> elementClass, String keyField) {
		super(elementClass, keyField);
	}
}
