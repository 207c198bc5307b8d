// Stand-in for the maker's library com.calnolio.lisa.log: the memory samples of one database, oldest first.
package com.calnolio.lisa.log;

import java.util.List;

public class DatabaseMemoryHistory implements java.io.Serializable {

	private final List<DatabaseMemoryData> memoryDataList;

	public DatabaseMemoryHistory(List<DatabaseMemoryData> memoryDataList) {
		this.memoryDataList = memoryDataList;
	}

	public synchronized void addMemoryData(DatabaseMemoryData data) {
		memoryDataList.add(data);
	}

	/** The samples themselves: the server puts those read back from its file in front. */
	public synchronized List<DatabaseMemoryData> getMemoryDataList() {
		return memoryDataList;
	}

	/** The latest sample's value, or -1 without samples. */
	public synchronized long getCurrentMemoryUsageInBytes() {
		return memoryDataList.isEmpty() ? -1 : memoryDataList.get(memoryDataList.size() - 1).getMemoryUsageInBytes();
	}
}
