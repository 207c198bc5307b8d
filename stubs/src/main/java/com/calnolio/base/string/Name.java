// Stand-in for the maker's library com.calnolio.base: Name with the members the project calls, values held in memory.
package com.calnolio.base.string;

public enum Name {
	BEAM_INFO;

	public static Name of(java.lang.Object a0) {
		return null;
	}
}
