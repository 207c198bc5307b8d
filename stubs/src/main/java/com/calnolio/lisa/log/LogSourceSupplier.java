// Stand-in for the maker's library com.calnolio.lisa.log: offers log files and opens the log source of one.
package com.calnolio.lisa.log;

import java.util.List;

import ln.base_log.LogSource;

public interface LogSourceSupplier {

	List<LogFileItem> getAvailableLogFiles();

	LogSource retrieveLogSource(LogFileItem item);
}
