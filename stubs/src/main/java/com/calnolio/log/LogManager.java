// Stand-in for the maker's library com.calnolio.log: the root folder of the log files (system property calnolio.log.dir, else .calnolio/logs in the user's home).
package com.calnolio.log;

import java.nio.file.Paths;

import com.calnolio.file.DirectoryPath;

public final class LogManager {

	private LogManager() {
	}

	public static DirectoryPath getRootDirectory() {
		String dir = System.getProperty("calnolio.log.dir");
		return DirectoryPath.of(dir != null ? dir : Paths.get(System.getProperty("user.home"), ".calnolio", "logs").toString());
	}
}
