// Stand-in for the maker's library com.calnolio.base: SetChangeEvent with the members the project calls, values held in memory.
package com.calnolio.base.collection.set;

public class SetChangeEvent<T> {

	public Object newElements() {
		return null;
	}
}
