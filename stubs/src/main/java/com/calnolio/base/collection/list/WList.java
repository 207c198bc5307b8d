// Stand-in for the maker's library com.calnolio.base: a list that can be written.
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WList<T> implements RList<T> {

	private final List<T> values = new ArrayList<>();

	public static <T> WList<T> of() {
		return new WList<>();
	}

	public void inject(T value) {
		values.add(value);
	}

	public void injectAll(RList<? extends T> more) {
		more.forEach(values::add);
	}

	public boolean remove(T value) {
		return values.remove(value);
	}

	public void clear() {
		values.clear();
	}

	@Override
	public int size() {
		return values.size();
	}

	@Override
	public T get(int index) {
		return values.get(index);
	}

	@Override
	public List<T> asJdkList() {
		return values;
	}

	@Override
	public Iterator<T> iterator() {
		return values.iterator();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
