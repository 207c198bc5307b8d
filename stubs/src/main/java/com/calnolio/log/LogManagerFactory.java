// Stand-in for the maker's library com.calnolio.log: creates readers for log directories.
package com.calnolio.log;

import com.calnolio.file.DirectoryPath;

public final class LogManagerFactory {

	private LogManagerFactory() {
	}

	public static LogQueryExecutor createLogQueryExecutor(DirectoryPath directory) {
		if (!directory.isExistingDirectory()) {
			throw new IllegalStateException("no log directory " + directory);
		}
		return new LogQueryExecutor(directory);
	}
}
