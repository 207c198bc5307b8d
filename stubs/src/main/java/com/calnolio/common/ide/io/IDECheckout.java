// Stand-in for the maker's library com.calnolio.common: IDECheckout, kept in memory.
package com.calnolio.common.ide.io;

public class IDECheckout {

	public Object getMainClasses() {
		return null;
	}
}
