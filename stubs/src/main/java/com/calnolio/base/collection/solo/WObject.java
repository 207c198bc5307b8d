// Stand-in for the maker's library com.calnolio.base: a writable single value; listeners are told before and after each change (in the writing thread).
package com.calnolio.base.collection.solo;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public class WObject<T> implements RObject<T> {

	private volatile T value;
	private final List<Consumer<ObjectChangeEvent<T>>> changed = new CopyOnWriteArrayList<>();
	private final List<Consumer<OptionalChangeEvent<T>>> willChange = new CopyOnWriteArrayList<>();

	protected WObject(T value) {
		this.value = value;
	}

	public static <T> WObject<T> of(T value) {
		return new WObject<>(value);
	}

	public static <T> WObject<T> empty() {
		return new WObject<>(null);
	}

	@Override
	public T get() {
		return value;
	}

	public synchronized void set(T newValue) {
		T old = value;
		if (Objects.equals(old, newValue)) {
			return;
		}
		OptionalChangeEvent<T> before = new OptionalChangeEvent<>(old, newValue);
		willChange.forEach(l -> l.accept(before));
		value = newValue;
		ObjectChangeEvent<T> after = new ObjectChangeEvent<>(old, newValue);
		changed.forEach(l -> l.accept(after));
	}

	/** Sets the value the function makes of the current one. */
	public synchronized void set(UnaryOperator<T> update) {
		set(update.apply(value));
	}

	public void clear() {
		set((T) null);
	}

	@Override
	public void onChanged(Consumer<ObjectChangeEvent<T>> listener) {
		changed.add(listener);
	}

	@Override
	public void offChanged(Consumer<ObjectChangeEvent<T>> listener) {
		changed.remove(listener);
	}

	@Override
	public void onWillChange(Consumer<OptionalChangeEvent<T>> listener) {
		willChange.add(listener);
	}

	@Override
	public void offWillChange(Consumer<OptionalChangeEvent<T>> listener) {
		willChange.remove(listener);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
