// Stand-in for the maker's library com.calnolio.common: NodeResolver with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes;

public class NodeResolver {

	public static Object findNodeInTree(com.calnolio.common.ide.nodes.structure.IDERootNode a0, ln.base_data.other.UUID a1) {
		return null;
	}
}
