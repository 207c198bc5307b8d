// Stand-in for the maker's library com.calnolio.common: IDEVersion with the members the project calls, values held in memory.
package com.calnolio.common.ide.io;

public class IDEVersion {

	public static Object getCurrentVersion() {
		return null;
	}
}
