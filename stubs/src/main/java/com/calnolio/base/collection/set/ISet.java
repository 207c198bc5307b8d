// Stand-in for the maker's library com.calnolio.base: an immutable set that keeps the order of its elements.
package com.calnolio.base.collection.set;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ISet<T> implements Iterable<T> {

	private final Set<T> values;

	private ISet(Set<T> values) {
		this.values = Collections.unmodifiableSet(values);
	}

	@SafeVarargs
	public static <T> ISet<T> of(T... values) {
		Set<T> set = new LinkedHashSet<>();
		Collections.addAll(set, values);
		return new ISet<>(set);
	}

	public static <T> Collector<T, ?, ISet<T>> collector() {
		return Collectors.collectingAndThen(Collectors.toCollection(LinkedHashSet::new), ISet::new);
	}

	public boolean contains(Object value) {
		return values.contains(value);
	}

	public int size() {
		return values.size();
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public Stream<T> stream() {
		return values.stream();
	}

	public Set<T> asJdkSet() {
		return values;
	}

	@Override
	public Iterator<T> iterator() {
		return values.iterator();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ISet && values.equals(((ISet<?>) obj).values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}

	public ISet<T> filter(java.util.function.Predicate<? super T> predicate) {
		return values.stream().filter(predicate).collect(collector());
	}

	public <R, A> R collect(Collector<? super T, A, R> collector) {
		return values.stream().collect(collector);
	}
}
