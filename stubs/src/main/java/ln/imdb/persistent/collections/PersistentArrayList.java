// Stand-in for the maker's library ln.imdb: a list kept by the database, held as a JDK ArrayList.
package ln.imdb.persistent.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class PersistentArrayList<E> extends ArrayList<E> implements PersistentList<E> {

	private static final long serialVersionUID = 1L;

	public PersistentArrayList() {
	}

	public PersistentArrayList(Collection<? extends E> elements) {
		super(elements);
	}

	public PersistentArrayList(E[] elements) {
		super(Arrays.asList(elements));
	}
}
