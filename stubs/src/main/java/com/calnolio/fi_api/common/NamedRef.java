// Stand-in for the maker's library com.calnolio.fi_api: a named reference to an object, handed to the project by an app (a plain stand-in of the app platform): no app runs here, so none is made; it has no name and object ID 0.
package com.calnolio.fi_api.common;

public class NamedRef {

	public java.lang.CharSequence name() {
		return null;
	}

	public long oid() {
		return 0L;
	}
}
