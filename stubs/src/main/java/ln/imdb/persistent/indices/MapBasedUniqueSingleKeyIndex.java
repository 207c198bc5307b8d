// Stand-in for the maker's library ln.imdb: an index of the objects of a class by one field (one object per key).
package ln.imdb.persistent.indices;

public class MapBasedUniqueSingleKeyIndex<K, V> extends UniqueSingleKeyIndex<K, V> {

	public MapBasedUniqueSingleKeyIndex(Class<V> elementClass, String keyField) {
		super(elementClass, keyField);
	}
}
