/*
 * Narrows the tree configuration section for directory-structure workspaces. The
 * type-configuration tab built by the parent section asks this override for the child types that
 * may be added, and it returns the full list from the node metadata component minus the taskable
 * folder.
 */
package com.calnolio.sarah.client.tree.treemanager;

import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoApplicationComponent;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.List;
import java.util.stream.Collectors;

import ln.application.Application;
import ln.modeling.node.NodeID;

public final class DirectoryStructureWorkspaceDPSection extends TreeDPSection {

	@Override
	List<NodeID> getAddableChildren() {
		// don't allow taskable folders in directory structures
		var componentImpl = (NodeMetaInfoApplicationComponent) Application.getApplicationComponent(NodeMetaInfoApplicationComponent.APPLICATION_COMPONENT_ID);
		// Collectors.toList builds a new list that keeps the order of the remaining types, and
		// every entry equal to the taskable folder ID is dropped.
		return componentImpl.getAllAddableChildren().stream().filter(nodeID -> !nodeID.equals(NodeIDs.TASKABLE_FOLDER)).collect(Collectors.toList());
	}

}
