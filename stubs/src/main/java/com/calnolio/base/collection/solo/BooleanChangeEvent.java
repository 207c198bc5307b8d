// Stand-in for the maker's library com.calnolio.base: the change of a boolean value (tells the new value).
package com.calnolio.base.collection.solo;

public class BooleanChangeEvent {

	private final boolean newValue;

	public BooleanChangeEvent(boolean newValue) {
		this.newValue = newValue;
	}

	public boolean isTrue() {
		return newValue;
	}

	public boolean isFalse() {
		return !newValue;
	}
}
