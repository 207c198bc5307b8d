// Stand-in for the maker's library com.calnolio.lisa.log: a log file offered for viewing: its file name and description.
package com.calnolio.lisa.log;

import ln.base_data.Data;

public class LogFileItem {

	private final String fileName;
	private final Data<?> description;

	public LogFileItem(String fileName, Data<?> description) {
		this.fileName = fileName;
		this.description = description;
	}

	public String getLogFileName() {
		return fileName;
	}

	public Data<?> getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return String.valueOf(description);
	}
}
