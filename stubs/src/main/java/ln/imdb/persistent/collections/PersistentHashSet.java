// Stand-in for the maker's library ln.imdb: a set kept by the database, held as a JDK HashSet; a transaction that changes it restores its contents if it aborts.
package ln.imdb.persistent.collections;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import ln.imdb.txn.Transaction;

public class PersistentHashSet<E> extends HashSet<E> implements PersistentSet<E> {

	private static final long serialVersionUID = 1L;

	public PersistentHashSet() {
	}

	public PersistentHashSet(Collection<? extends E> elements) {
		super(elements);
	}

	/** Before a change: the transaction of the thread keeps the contents as they were. */
	private void changing() {
		Transaction.beforeCurrentWrite(this, "contents", () -> {
			HashSet<E> old = new HashSet<>(this);
			return () -> {
				super.clear();
				old.forEach(super::add);
			};
		});
	}

	@Override
	public boolean add(E e) {
		changing();
		return super.add(e);
	}

	@Override
	public boolean remove(Object o) {
		changing();
		return super.remove(o);
	}

	@Override
	public void clear() {
		changing();
		super.clear();
	}

	/** Its remove (which removeAll, retainAll and removeIf use) is a change too. */
	@Override
	public Iterator<E> iterator() {
		Iterator<E> iterator = super.iterator();
		return new Iterator<E>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public E next() {
				return iterator.next();
			}

			@Override
			public void remove() {
				changing();
				iterator.remove();
			}
		};
	}
}
