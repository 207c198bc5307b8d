// Stand-in for the maker's library com.calnolio.common: the meta information of the IDE node types; initialize() prepares it once (the stand-in knows no node types).
package com.calnolio.common.ide.nodes;

public final class IDENodeMetaInfo {

	private static volatile boolean initialized;

	private IDENodeMetaInfo() {
	}

	public static synchronized void initialize() {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
