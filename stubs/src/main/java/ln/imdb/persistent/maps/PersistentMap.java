// Stand-in for the maker's library ln.imdb: a map kept by the database.
package ln.imdb.persistent.maps;

import java.util.Map;

public interface PersistentMap<K, V> extends Map<K, V> {
}
