// Stand-in for the maker's library com.calnolio.base: builds an immutable list value by value.
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.List;

public final class IListBuilder<T> {

	private final List<T> values = new ArrayList<>();

	public static <T> IListBuilder<T> of() {
		return new IListBuilder<>();
	}

	public IListBuilder<T> inject(T value) {
		values.add(value);
		return this;
	}

	public IList<T> build() {
		return IList.ofAll(values);
	}
}
