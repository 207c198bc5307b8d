// Stand-in for the maker's library com.calnolio.base: OptionalChangeEvent with the members the project calls, values held in memory.
package com.calnolio.base.collection.solo;

public class OptionalChangeEvent<T> {

	public boolean isNewValuePresent() {
		return false;
	}

	public Object newValue() {
		return null;
	}
}
