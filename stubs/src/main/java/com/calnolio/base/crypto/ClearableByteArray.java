// Stand-in for the maker's library com.calnolio.base: ClearableByteArray with the members the project calls, values held in memory.
package com.calnolio.base.crypto;

public class ClearableByteArray {

	public Object array() {
		return null;
	}
}
