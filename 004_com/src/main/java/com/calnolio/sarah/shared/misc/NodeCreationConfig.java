package com.calnolio.sarah.shared.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.io.Serializable;

import ln.modeling.node.NodeID;

import org.jetbrains.annotations.Nullable;

/**
 * Describes a node that may be created: its node ID, the parent it goes under and the tree it goes
 * into (null when not known).
 */
public class NodeCreationConfig implements Serializable {

    private final NodeID nodeID;
    private IdentifiableView parentNode;
    @Nullable
    private final NodeInfoContainer.TreeInfo treeInfo;

    public NodeCreationConfig(NodeID nodeID, IdentifiableView parentNode, @Nullable NodeInfoContainer.TreeInfo treeInfo) {
        this.nodeID = nodeID;
        this.parentNode = parentNode;
        this.treeInfo = treeInfo;
    }

    public NodeID getNodeID() {
        return nodeID;
    }

    public IdentifiableView getParentNode() {
        return parentNode;
    }

    /**
     * The node is created under the given parent instead.
     */
    public void updateParentNode(IdentifiableView parentNode) {
        this.parentNode = parentNode;
    }

    @Nullable
    public NodeInfoContainer.TreeInfo getTreeInfo() {
        return treeInfo;
    }
}
