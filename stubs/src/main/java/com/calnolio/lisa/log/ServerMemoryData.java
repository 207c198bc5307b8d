// Stand-in for the maker's library com.calnolio.lisa.log: one sample of the server's memory: time, used and maximum heap, size of the loaded databases.
package com.calnolio.lisa.log;

public class ServerMemoryData implements java.io.Serializable {

	private final long time;
	private final long usedMemory;
	private final long maxMemory;
	private final long loadedDBSizeInBytes;

	public ServerMemoryData(long time, long usedMemory, long maxMemory, long loadedDBSizeInBytes) {
		this.time = time;
		this.usedMemory = usedMemory;
		this.maxMemory = maxMemory;
		this.loadedDBSizeInBytes = loadedDBSizeInBytes;
	}

	public long getTime() {
		return time;
	}

	public long getUsedMemory() {
		return usedMemory;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	public long getLoadedDBSizeInBytes() {
		return loadedDBSizeInBytes;
	}
}
