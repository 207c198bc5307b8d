// Stand-in for the maker's library com.calnolio.lisa.widgets.memorychart: memory figures of the server (the most it may take, its own use when made), made on the server and sent to the admin client; the databases handed to it are kept, and no memory is set aside for transient caches (0).
package com.calnolio.lisa.widgets.memorychart;

import java.util.LinkedHashMap;
import java.util.Map;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.log.DatabaseMemoryHistory;

public class DefaultMemoryUsageProvider implements MemoryUsageProvider, java.io.Serializable {

	private final long totalPhysicalInBytes;
	/** The memory the server used when the figures were made. */
	private final long basicServerUsageInBytes;
	private final Map<TreeDataNode, DatabaseMemoryHistory> loaded = new LinkedHashMap<>();
	private final Map<TreeDataNode, DatabaseMemoryHistory> unloaded = new LinkedHashMap<>();
	private TreeDataNode noDatabaseObject;

	public DefaultMemoryUsageProvider(long totalPhysicalInBytes) {
		this.totalPhysicalInBytes = totalPhysicalInBytes;
		Runtime rt = Runtime.getRuntime();
		this.basicServerUsageInBytes = rt.totalMemory() - rt.freeMemory();
	}

	public void addLoadedDatabase(TreeDataNode node, DatabaseMemoryHistory history) {
		loaded.put(node, history);
	}

	public void addUnloadedDatabase(TreeDataNode node, DatabaseMemoryHistory history) {
		unloaded.put(node, history);
	}

	public void setNoDatabaseObject(TreeDataNode node) {
		this.noDatabaseObject = node;
	}

	@Override
	public long getTotalPhysicalInBytes() {
		return totalPhysicalInBytes;
	}

	@Override
	public long getBasicServerUsageInBytes() {
		return basicServerUsageInBytes;
	}

	@Override
	public long getTransientCacheSizeInBytes() {
		return 0;
	}
}
