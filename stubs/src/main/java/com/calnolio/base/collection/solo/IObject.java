// Stand-in for the maker's library com.calnolio.base: a single value that never changes (its listeners are never called).
package com.calnolio.base.collection.solo;

import java.util.function.Consumer;

public final class IObject<T> implements RObject<T> {

	private final T value;

	private IObject(T value) {
		this.value = value;
	}

	public static <T> IObject<T> of(T value) {
		return new IObject<>(value);
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public void onChanged(Consumer<ObjectChangeEvent<T>> listener) {
	}

	@Override
	public void offChanged(Consumer<ObjectChangeEvent<T>> listener) {
	}

	@Override
	public void onWillChange(Consumer<OptionalChangeEvent<T>> listener) {
	}

	@Override
	public void offWillChange(Consumer<OptionalChangeEvent<T>> listener) {
	}
}
