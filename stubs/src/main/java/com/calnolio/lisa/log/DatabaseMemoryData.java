// Stand-in for the maker's library com.calnolio.lisa.log: one sample of a database's memory use.
package com.calnolio.lisa.log;

public class DatabaseMemoryData implements java.io.Serializable {

	private final long time;
	private final long memoryUsageInBytes;

	public DatabaseMemoryData(long time, long memoryUsageInBytes) {
		this.time = time;
		this.memoryUsageInBytes = memoryUsageInBytes;
	}

	public long getTime() {
		return time;
	}

	public long getMemoryUsageInBytes() {
		return memoryUsageInBytes;
	}
}
