// Stand-in for the maker's library com.calnolio.base: WBoolean with the members the project calls, values held in memory.
package com.calnolio.base.collection.solo;

public class WBoolean {

	public static com.calnolio.base.collection.solo.WBoolean ofFalse() {
		return null;
	}

	public void onChanged(Object a0) {
	}

	public void set(boolean a0) {
	}

	public boolean isTrue() {
		return false;
	}
}
