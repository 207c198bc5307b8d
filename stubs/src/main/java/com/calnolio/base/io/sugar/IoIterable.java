// Stand-in for the maker's library com.calnolio.base: a sequence read from the file system; its steps may fail with an IOException; closed after use.
package com.calnolio.base.io.sugar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class IoIterable<T> implements AutoCloseable {

	@FunctionalInterface
	public interface IoFunction<T, R> {

		R apply(T value) throws IOException;
	}

	@FunctionalInterface
	public interface IoPredicate<T> {

		boolean test(T value) throws IOException;
	}

	@FunctionalInterface
	public interface IoConsumer<T> {

		void accept(T value) throws IOException;
	}

	private final List<T> values;

	private IoIterable(List<T> values) {
		this.values = values;
	}

	public static <T> IoIterable<T> of(List<T> values) {
		return new IoIterable<>(new ArrayList<>(values));
	}

	public IoIterable<T> filter(IoPredicate<? super T> predicate) throws IOException {
		List<T> result = new ArrayList<>();
		for (T value : values) {
			if (predicate.test(value)) {
				result.add(value);
			}
		}
		return new IoIterable<>(result);
	}

	public <R> IoIterable<R> map(IoFunction<? super T, ? extends R> mapper) throws IOException {
		List<R> result = new ArrayList<>();
		for (T value : values) {
			result.add(mapper.apply(value));
		}
		return new IoIterable<>(result);
	}

	public IoIterable<T> sorted(Comparator<? super T> comparator) {
		List<T> result = new ArrayList<>(values);
		result.sort(comparator);
		return new IoIterable<>(result);
	}

	public IoIterable<T> reversed() {
		List<T> result = new ArrayList<>(values);
		Collections.reverse(result);
		return new IoIterable<>(result);
	}

	public IoIterable<T> skip(long count) {
		return new IoIterable<>(new ArrayList<>(values.subList((int) Math.min(count, values.size()), values.size())));
	}

	public void forEach(IoConsumer<? super T> action) throws IOException {
		for (T value : values) {
			action.accept(value);
		}
	}

	public List<T> toList() {
		return Collections.unmodifiableList(values);
	}

	public Iterator<T> iterator() {
		return values.iterator();
	}

	@Override
	public void close() {
	}
}
