// Stand-in for the maker's library com.calnolio.fi_api: NamedRef with the members the project calls, values held in memory.
package com.calnolio.fi_api.common;

public class NamedRef {

	public java.lang.CharSequence name() {
		return null;
	}

	public long oid() {
		return 0L;
	}
}
