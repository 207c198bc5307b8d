// Stand-in for the maker's library com.calnolio.base: SetChangeEvent, kept in memory.
package com.calnolio.base.collection.set;

public class SetChangeEvent<T> {

	public Object newElements() {
		return null;
	}
}
