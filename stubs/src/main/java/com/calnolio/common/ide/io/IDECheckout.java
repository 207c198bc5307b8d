// Stand-in for the maker's library com.calnolio.common: IDECheckout with the members the project calls, values held in memory.
package com.calnolio.common.ide.io;

public class IDECheckout {

	public Object getMainClasses() {
		return null;
	}
}
