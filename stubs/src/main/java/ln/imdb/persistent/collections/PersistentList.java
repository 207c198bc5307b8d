// Stand-in for the maker's library ln.imdb: a list kept by the database.
package ln.imdb.persistent.collections;

import java.util.List;

public interface PersistentList<E> extends List<E> {
}
