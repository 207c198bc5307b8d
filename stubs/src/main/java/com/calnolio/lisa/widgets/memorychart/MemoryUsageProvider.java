// Stand-in for the maker's library com.calnolio.lisa.widgets.memorychart: tells how the server's memory is used.
package com.calnolio.lisa.widgets.memorychart;

public interface MemoryUsageProvider {

	long getTotalPhysicalInBytes();

	long getBasicServerUsageInBytes();

	long getTransientCacheSizeInBytes();
}
