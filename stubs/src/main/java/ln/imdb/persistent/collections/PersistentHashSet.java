// Stand-in for the maker's library ln.imdb: a set kept by the database, held as a JDK HashSet.
package ln.imdb.persistent.collections;

import java.util.Collection;
import java.util.HashSet;

public class PersistentHashSet<E> extends HashSet<E> implements PersistentSet<E> {

	private static final long serialVersionUID = 1L;

	public PersistentHashSet() {
	}

	public PersistentHashSet(Collection<? extends E> elements) {
		super(elements);
	}
}
