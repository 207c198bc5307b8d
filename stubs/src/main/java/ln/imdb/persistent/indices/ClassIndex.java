// Stand-in for the maker's library ln.imdb: the set of objects added to it.
package ln.imdb.persistent.indices;

import java.util.Iterator;

public class ClassIndex<T> extends SingleKeyIndex<Object, T> {

	public ClassIndex() {
		super(null, null);
	}

	public boolean isPresent(T element) {
		for (Iterator<T> elements = getAllElements(); elements.hasNext();) {
			if (elements.next() == element) {
				return true;
			}
		}
		return false;
	}
}
