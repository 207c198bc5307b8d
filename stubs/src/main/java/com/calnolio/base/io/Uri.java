// Stand-in for the maker's library com.calnolio.base: Uri with the members the project calls, values held in memory.
package com.calnolio.base.io;

public class Uri {

	public static Uri of(java.lang.String a0) {
		return null;
	}
}
