// Stand-in for the maker's library com.calnolio.singleinstance: SingleInstanceManager, kept in memory.
package com.calnolio.singleinstance;

public class SingleInstanceManager {

	public static com.calnolio.singleinstance.SingleInstance initSingleInstance(java.nio.file.Path a0, Object a1) {
		return null;
	}
}
