// Stand-in for the maker's library com.calnolio.base: a list that can be read (the base of the immutable and the writable lists).
package com.calnolio.base.collection.list;

import java.util.List;
import java.util.stream.Stream;

public interface RList<T> extends Iterable<T> {

	int size();

	T get(int index);

	default boolean isEmpty() {
		return size() == 0;
	}

	default T first() {
		return isEmpty() ? null : get(0);
	}

	List<T> asJdkList();

	default Stream<T> stream() {
		return asJdkList().stream();
	}

	default boolean contains(Object value) {
		return asJdkList().contains(value);
	}
}
