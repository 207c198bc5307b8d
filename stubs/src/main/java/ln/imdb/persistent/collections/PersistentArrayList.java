// Stand-in for the maker's library ln.imdb: a list kept by the database, held as a JDK ArrayList; a transaction that changes it restores its contents if it aborts.
package ln.imdb.persistent.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import ln.imdb.txn.Transaction;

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

	/** Before a change: the transaction of the thread keeps the contents as they were. */
	private void changing() {
		Transaction.beforeCurrentWrite(this, "contents", () -> {
			ArrayList<E> old = new ArrayList<>(this);
			return () -> {
				super.clear();
				super.addAll(old);
			};
		});
	}

	@Override
	public boolean add(E e) {
		changing();
		return super.add(e);
	}

	@Override
	public void add(int index, E element) {
		changing();
		super.add(index, element);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		changing();
		return super.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		changing();
		return super.addAll(index, c);
	}

	@Override
	public E set(int index, E element) {
		changing();
		return super.set(index, element);
	}

	@Override
	public E remove(int index) {
		changing();
		return super.remove(index);
	}

	@Override
	public boolean remove(Object o) {
		changing();
		return super.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		changing();
		return super.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		changing();
		return super.retainAll(c);
	}

	@Override
	public boolean removeIf(Predicate<? super E> filter) {
		changing();
		return super.removeIf(filter);
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		changing();
		super.removeRange(fromIndex, toIndex);
	}

	@Override
	public void replaceAll(UnaryOperator<E> operator) {
		changing();
		super.replaceAll(operator);
	}

	@Override
	public void sort(Comparator<? super E> c) {
		changing();
		super.sort(c);
	}

	@Override
	public void clear() {
		changing();
		super.clear();
	}
}
