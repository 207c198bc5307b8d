// Stand-in for the maker's library com.calnolio.common: finds a node of an app program's tree by ID (a plain stand-in of the app platform): no program tree is read here, so it finds none.
package com.calnolio.common.ide.nodes;

public class NodeResolver {

	public static Object findNodeInTree(com.calnolio.common.ide.nodes.structure.IDERootNode ideRoot, ln.base_data.other.UUID nodeID) {
		return null;
	}
}
