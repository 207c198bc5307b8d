// Stand-in for the maker's library com.calnolio.base: the coming change of an optional value (the new value may be absent).
package com.calnolio.base.collection.solo;

import java.util.NoSuchElementException;

public class OptionalChangeEvent<T> {

	private final T oldValue;
	private final T newValue;

	public OptionalChangeEvent(T oldValue, T newValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public boolean isNewValuePresent() {
		return newValue != null;
	}

	public T newValue() {
		if (newValue == null) {
			throw new NoSuchElementException("no new value");
		}
		return newValue;
	}

	public T oldValue() {
		if (oldValue == null) {
			throw new NoSuchElementException("no old value");
		}
		return oldValue;
	}
}
