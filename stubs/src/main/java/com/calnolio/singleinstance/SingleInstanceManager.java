// Stand-in for the maker's library com.calnolio.singleinstance: SingleInstanceManager with the members the project calls, values held in memory.
package com.calnolio.singleinstance;

public class SingleInstanceManager {

	public static com.calnolio.singleinstance.SingleInstance initSingleInstance(java.nio.file.Path a0, Object a1) throws java.io.IOException {
		return null;
	}
}
