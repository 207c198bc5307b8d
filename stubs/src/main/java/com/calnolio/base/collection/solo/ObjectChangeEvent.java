// Stand-in for the maker's library com.calnolio.base: the change of a single value: old and new value.
package com.calnolio.base.collection.solo;

public class ObjectChangeEvent<T> {

	private final T oldValue;
	private final T newValue;

	public ObjectChangeEvent(T oldValue, T newValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public T oldValue() {
		return oldValue;
	}

	public T newValue() {
		return newValue;
	}
}
