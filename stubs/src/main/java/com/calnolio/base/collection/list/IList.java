// Stand-in for the maker's library com.calnolio.base: an immutable list.
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public final class IList<T> implements RList<T> {

	private static final IList<?> EMPTY = new IList<>(Collections.emptyList());

	private final List<T> values;

	private IList(List<T> values) {
		this.values = values;
	}

	@SuppressWarnings("unchecked")
	public static <T> IList<T> of() {
		return (IList<T>) EMPTY;
	}

	@SafeVarargs
	public static <T> IList<T> of(T... values) {
		return new IList<>(Collections.unmodifiableList(new ArrayList<>(Arrays.asList(values))));
	}

	public static <T> IList<T> ofAll(Iterable<? extends T> values) {
		List<T> list = new ArrayList<>();
		values.forEach(list::add);
		return new IList<>(Collections.unmodifiableList(list));
	}

	public static <T> Collector<T, ?, IList<T>> collector() {
		return Collectors.collectingAndThen(Collectors.toList(), list -> new IList<>(Collections.unmodifiableList(list)));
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

	public <U> IList<U> map(Function<? super T, ? extends U> mapper) {
		return stream().map(mapper).collect(IList.collector());
	}

	public IList<T> filter(Predicate<? super T> predicate) {
		return stream().filter(predicate).collect(IList.collector());
	}

	public <R, A> R collect(Collector<? super T, A, R> collector) {
		return stream().collect(collector);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IList && values.equals(((IList<?>) obj).values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}

	/** The elements joined by the separator between prefix and suffix. */
	public String toString(String prefix, String separator, String suffix) {
		StringBuilder b = new StringBuilder(prefix);
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				b.append(separator);
			}
			b.append(values.get(i));
		}
		return b.append(suffix).toString();
	}

	public <U> IList<U> flatMap(Function<? super T, ? extends Iterable<? extends U>> mapper) {
		List<U> result = new java.util.ArrayList<>();
		for (T value : this) {
			mapper.apply(value).forEach(result::add);
		}
		return IList.ofAll(result);
	}

	public boolean isPresent() {
		return false;
	}

	public java.util.Optional<T> firstAsOptional() {
		return isEmpty() ? java.util.Optional.empty() : java.util.Optional.ofNullable(get(0));
	}
}
