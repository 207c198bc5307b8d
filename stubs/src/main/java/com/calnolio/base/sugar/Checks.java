// Stand-in for the maker's library com.calnolio.base: Checks with the members the project calls, values held in memory.
package com.calnolio.base.sugar;

public class Checks {

	public static void checkState(boolean a0, java.lang.String a1) {
	}

	public static Object checkStateNotNull(java.lang.String a0, java.lang.String a1) {
		return null;
	}
}
