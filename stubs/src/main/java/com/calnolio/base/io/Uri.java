// Stand-in for the maker's library com.calnolio.base: Uri, kept in memory.
package com.calnolio.base.io;

public class Uri {

	public static Uri of(java.lang.String a0) {
		return null;
	}
}
