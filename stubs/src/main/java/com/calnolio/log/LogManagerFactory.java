// Stand-in for the maker's library com.calnolio.log: LogManagerFactory, kept in memory.
package com.calnolio.log;

public class LogManagerFactory {

	public static Object createLogQueryExecutor(com.calnolio.file.DirectoryPath a0) {
		return null;
	}
}
