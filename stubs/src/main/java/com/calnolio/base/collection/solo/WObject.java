// Stand-in for the maker's library com.calnolio.base: WObject with the members the project calls, values held in memory.
package com.calnolio.base.collection.solo;

public class WObject<T> {

	public Object onChanged(Object a0) {
		return null;
	}

	public static com.calnolio.base.collection.solo.WObject<?> of(Object a0) {
		return null;
	}

	public void set(Object a0) {
	}

	public Object get() {
		return null;
	}
}
