package com.calnolio.sarah.client.sections;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

/**
 * An Abstract Explorer View Model for tree explorer of data nodes
 */
public abstract class AbstractTreeDataNodeExplorerViewModel extends
        AbstractExplorerViewModel {

    public AbstractTreeDataNodeExplorerViewModel(TreeDataNode root,
            ExplorerContext context) {
        super(root, context);
    }

    public void storeViewConfigurationProperties(
            Map properties) {
        // Without the inherited controller nothing is stored. Loading returns early in the same
        // case.
        if (expandedNodesController == null) {
            // no control --> do nothing
            return;
        }

        // These keys must match those read in loadViewConfigurationProperties. The selected OID is
        // 0 when nothing is selected.
        properties.put("rootOID", getRootOID()); //NON-NLS
        properties.put("currentNodeOID", getSelectedNodeOID()); //NON-NLS
        properties.put("expandedNodes", getExpandedNodeOIDs()); //NON-NLS
    }

    public void loadViewConfigurationProperties(Map properties) {

        if (expandedNodesController == null) {
            // no control --> do nothing
            return;
        }

        // A missing key gives null and skips that restore step. Values of another type throw
        // ClassCastException.
        Long localRootOID = (Long) properties.get("rootOID"); //NON-NLS
        Long localNodeOID = (Long) properties.get("currentNodeOID"); //NON-NLS
        List<Long> expandedNodesOIDList = (List<Long>) properties
                .get("expandedNodes"); //NON-NLS

        // One traversal from the model root finds all requested nodes, instead of one search per
        // OID.
        Map<Long, TreeDataNode> localNodeIndex = buildNodeIndex(
                (TreeDataNode) modelRoot, localRootOID, expandedNodesOIDList,
                localNodeOID);

        // restore local tree root if available
        if (localRootOID != null) {
            TreeDataNode localRoot = localNodeIndex.get(localRootOID);
            if (localRoot != null) {
                // The root is restored first, so the expansion and selection paths below are
                // computed against it.
                setRoot(localRoot);
            }
        }

        // restore expansion state
        if (expandedNodesOIDList != null) {
            List<TreePath> expandedNodesPaths = new ArrayList<TreePath>(
                    expandedNodesOIDList.size());
            for (Long expandedNodeOID : expandedNodesOIDList) {
                // OIDs no longer found in the tree are dropped silently.
                TreeDataNode expandedNode = localNodeIndex.get(expandedNodeOID);
                if (expandedNode != null) {
                    TreePath expandedPath = getPath(expandedNode);
                    if (expandedPath != null) {
                        expandedNodesPaths.add(expandedPath);
                    } else {
                        // node is not contained in current local tree anymore
                        // --> ignore
                    }
                }
            }
            expandedNodesController
                    .setExpandedNodes(expandedNodesPaths
                            .toArray(new TreePath[expandedNodesPaths.size()]));
        }

        // restore selection state
        if (localNodeOID != null) {
            // Selection is restored after expansion. A stored 0 matches only a node whose ID is 0.
            TreeDataNode localNode = localNodeIndex.get(localNodeOID);
            if (localNode != null) {
                TreePath localNodePath = getPath(localNode);
                if (localNodePath != null) {
                    expandedNodesController.setSelectedNode(localNodePath);
                }
            }
        }
    }

    /**
     * Collects the nodes below the given root whose object IDs are requested.
     * 
     * @param localRoot the node to start the search at
     * @param localRootOID the object ID of the local root, may be null
     * @param expandedNodesOIDList the object IDs of the expanded nodes, may be null
     * @param localNodeOID the object ID of the selected node, may be null
     * @return the found nodes by object ID
     */
    private Map<Long, TreeDataNode> buildNodeIndex(TreeDataNode localRoot,
            Long localRootOID, List<Long> expandedNodesOIDList,
            Long localNodeOID) {

        // The set merges duplicates, e.g. a selected node that is also expanded.
        Set<Long> nodeOIDsToFind = new HashSet<Long>();
        if (localRootOID != null) {
            nodeOIDsToFind.add(localRootOID);
        }
        if (expandedNodesOIDList != null) {
            nodeOIDsToFind.addAll(expandedNodesOIDList);
        }
        if (localNodeOID != null) {
            nodeOIDsToFind.add(localNodeOID);
        }

        // do a partial BFS search to collect all potentially relevant nodes
        Deque<TreeDataNode> bfsNodeQueue = new ArrayDeque<TreeDataNode>();
        bfsNodeQueue.add(localRoot);
        Map<Long, TreeDataNode> result = new HashMap<Long, TreeDataNode>();
        // The walk stops once every requested OID is found. If one is missing, the whole tree
        // below localRoot is visited. An OID occurring several times maps to its first node in
        // breadth-first order, because it is removed from the set on the first match.
        while (!bfsNodeQueue.isEmpty() && !nodeOIDsToFind.isEmpty()) {
            TreeDataNode nextNode = bfsNodeQueue.removeFirst();
            Long nextNodeOID = nextNode.getObjectID();
            if (nodeOIDsToFind.remove(nextNodeOID)) {
                result.put(nextNodeOID, nextNode);
            }

            // process children
            int childCount = getChildCount(nextNode);
            for (int i = 0; i < childCount; ++i) {
                bfsNodeQueue.addLast((TreeDataNode) getChild(nextNode, i));
            }
        }

        return result;

    }

    private List getExpandedNodeOIDs() {
        List result = new ArrayList();
        // Path ends that are not TreeDataNodes are skipped. The contains check keeps first-seen
        // order but is linear per entry.
        TreePath[] expandedNodes = expandedNodesController.getExpandedNodes();
        for (int i = 0; i < expandedNodes.length; i++) {
            Object node = expandedNodes[i].getLastPathComponent();
            if (node instanceof TreeDataNode) {
                TreeDataNode curNode = (TreeDataNode) node;
                Long curOID = curNode.getObjectID();
                // avoid double entries in the result list
                if (!result.contains(curOID)) {
                    result.add(curOID);
                }
            }
        }
        return result;
    }

    /**
     * @return the object ID of the currently selected node, or 0 if no node is
     *         selected
     */
    private long getSelectedNodeOID() {
        long result = 0;
        TreePath selectedNodePath = expandedNodesController.getSelectedNode();
        if (selectedNodePath != null) {
            Object lastComponent = selectedNodePath.getLastPathComponent();
            if (lastComponent instanceof TreeDataNode) {
                TreeDataNode node = (TreeDataNode) lastComponent;
                result = node.getObjectID();
            }
        }

        return result;
    }

    /**
     * @return the object ID of the current root
     */
    private long getRootOID() {
        // The current root must be a TreeDataNode, otherwise the cast throws ClassCastException.
        return ((TreeDataNode) getRoot()).getObjectID();
    }

}
