// Stand-in for the maker's library ln.imdb: a set kept by the database.
package ln.imdb.persistent.collections;

import java.util.Set;

public interface PersistentSet<E> extends Set<E> {
}
