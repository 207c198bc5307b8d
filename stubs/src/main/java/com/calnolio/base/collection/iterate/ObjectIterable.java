// Stand-in for the maker's library com.calnolio.base: an iterable of objects with map/filter, backed by an in-memory list.
package com.calnolio.base.collection.iterate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public interface ObjectIterable<T> extends Iterable<T> {

	static <T> ObjectIterable<T> of() {
		return Collections.<T>emptyList()::iterator;
	}

	static <T> ObjectIterable<T> ofAll(Iterable<? extends T> source) {
		List<T> copy = new ArrayList<>();
		for (T value : source) {
			copy.add(value);
		}
		List<T> values = Collections.unmodifiableList(copy);
		return values::iterator;
	}

	default <R> ObjectIterable<R> map(Function<? super T, ? extends R> mapper) {
		List<R> result = new ArrayList<>();
		for (T value : this) {
			result.add(mapper.apply(value));
		}
		return ofAll(result);
	}

	default ObjectIterable<T> filter(Predicate<? super T> predicate) {
		List<T> result = new ArrayList<>();
		for (T value : this) {
			if (predicate.test(value)) {
				result.add(value);
			}
		}
		return ofAll(result);
	}

	/** Collects the elements with a JDK collector. */
	default <R, A> R collect(java.util.stream.Collector<? super T, A, R> collector) {
		A container = collector.supplier().get();
		for (T value : this) {
			collector.accumulator().accept(container, value);
		}
		return collector.finisher().apply(container);
	}
}
