// Stand-in for the maker's library ln.imdb: a map kept by the database, held as a JDK HashMap.
package ln.imdb.persistent.maps;

import java.util.HashMap;
import java.util.Map;

public class PersistentHashMap<K, V> extends HashMap<K, V> implements PersistentMap<K, V> {

	private static final long serialVersionUID = 1L;

	public PersistentHashMap() {
	}

	public PersistentHashMap(Map<? extends K, ? extends V> entries) {
		super(entries);
	}
}
