// Stand-in for the maker's library com.calnolio.log: LogManager, kept in memory.
package com.calnolio.log;

public class LogManager {

	public static Object getRootDirectory() {
		return null;
	}
}
