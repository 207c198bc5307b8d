// Stand-in for the maker's library ln.imdb: computes the value of a transient cache entry.
package ln.imdb.caching;

import ln.imdb.Revision;

public interface Computable<K extends CacheKey, V> {

	V compute(K key, Revision revision);

	long getEntrySizeInByte(V value);
}
