// Stand-in for the maker's library com.calnolio.lisa.widgets.memorychart: memory figures of the server and its loaded and unloaded databases.
package com.calnolio.lisa.widgets.memorychart;

import java.util.LinkedHashMap;
import java.util.Map;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.log.DatabaseMemoryHistory;

public class DefaultMemoryUsageProvider implements MemoryUsageProvider {

	private final long totalPhysicalInBytes;
	private final Map<TreeDataNode, DatabaseMemoryHistory> loaded = new LinkedHashMap<>();
	private final Map<TreeDataNode, DatabaseMemoryHistory> unloaded = new LinkedHashMap<>();
	private TreeDataNode noDatabaseObject;

	public DefaultMemoryUsageProvider(long totalPhysicalInBytes) {
		this.totalPhysicalInBytes = totalPhysicalInBytes;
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

	public TreeDataNode getNoDatabaseObject() {
		return noDatabaseObject;
	}

	public Map<TreeDataNode, DatabaseMemoryHistory> getLoadedDatabases() {
		return loaded;
	}

	public Map<TreeDataNode, DatabaseMemoryHistory> getUnloadedDatabases() {
		return unloaded;
	}

	@Override
	public long getTotalPhysicalInBytes() {
		return totalPhysicalInBytes;
	}

	@Override
	public long getBasicServerUsageInBytes() {
		Runtime rt = Runtime.getRuntime();
		return rt.totalMemory() - rt.freeMemory();
	}

	@Override
	public long getTransientCacheSizeInBytes() {
		return 0;
	}
}
