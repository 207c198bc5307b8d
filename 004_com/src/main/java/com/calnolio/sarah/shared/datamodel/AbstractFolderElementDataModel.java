/*
 * Keeps two trees for one folder model: the full source tree passed to the constructor, and a
 * filtered tree, held as the TreeDataModel root, with only the nodes for which
 * isNodeUserAccessGranted returns true. The filtered root comes from the source root and is not
 * checked itself. Below it, a denied node hides its whole subtree. Change, insert, remove and
 * reorder operations act on the source tree first and are then mirrored into the filtered tree
 * wherever the affected nodes exist there. findChild reads from the source tree, so its index also
 * counts denied children.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree data model with two implementations of the tree: - one represents the original tree as joined from DB - one represents only the accessible parts (according to user access rights)
 *
 */
public abstract class AbstractFolderElementDataModel extends TreeDataModel implements Tree<TreeDataNode> {

    /**
     * the source tree (representing the original tree from DB)
     */
    private final TreeDataNode sourceNode;

    /**
     * Reduces a node with stripToTreeDataNode and moves its user objects onto the result. Every
     * node placed in the filtered tree goes through this method, including that tree's root.
     */
    private static TreeDataNode stripNode(TreeDataNode node) {
        TreeDataNode treeDataNode = node.stripToTreeDataNode();
        node.transferUserObjects(treeDataNode);
        return treeDataNode;
    }

    /**
     * @param aDataModelGeneratorParameter
     * @param sourceNode
     */
    public AbstractFolderElementDataModel(DataModelGeneratorParameter aDataModelGeneratorParameter, TreeDataNode sourceNode) {
        // The filtered root has to be built inside the super call. The child loop needs both
        // sourceNode and getRoot, so it can only run after both are set.
        super(aDataModelGeneratorParameter, stripNode(sourceNode));
        this.sourceNode = sourceNode;

        // The root node itself is not checked for user access rights,
        // only its children and their subtrees.
        for (int i = 0; i < this.sourceNode.getChildCount(); i++) {
            addAccessibleCopy(this.sourceNode.getChild(i), getRoot());
        }
    }

    /**
     * Walks a node's children by index. getChildCount is re-read on every hasNext, and remove is
     * not supported.
     */
    public Iterator<TreeDataNode> getChildren(TreeDataNode node) {
        return new Iterator<TreeDataNode>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < node.getChildCount();
            }

            @Override
            public TreeDataNode next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                TreeDataNode child = node.getChild(index);
                index++;
                return child;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    protected abstract boolean isNodeUserAccessGranted(TreeDataNode node);

    protected void changeNode(TreeDataNode node, List<Long> objectIDPath) {

        // first: update in the sourceNodetree
        TreeDataNode sourceTreeDataNodeCopy = findSourceNode(objectIDPath);
        // A null result means the path is not in the source tree. The source update is skipped,
        // but the filtered tree is still tried.
        if (sourceTreeDataNodeCopy != null) {
            sourceTreeDataNodeCopy.updateBy(node);
        }

        // second: update in the filtered tree (the node may be missing there
        // when access is not granted)
        TreeDataNode targetTreeDataNode = getRoot().searchForNode(objectIDPath);
        if (targetTreeDataNode != null) {
            targetTreeDataNode.updateBy(node);
        }
    }

    protected void insertChild(List<Long> parentPath, int index, TreeDataNode child) {
        TreeDataNode sourceTreeDataNodeCopy = findSourceNode(parentPath);
        if (sourceTreeDataNodeCopy == null) {
            return;
        }
        // The source tree gets the child before the access check, so it stays complete even when
        // the child is hidden.
        sourceTreeDataNodeCopy.insertChild(index, child);
        if (!isNodeUserAccessGranted(child)) {
            return;
        }
        List<?> sourceChildren = sourceTreeDataNodeCopy.getChildren();
        TreeDataNode parent = getRoot().searchForNode(parentPath);
        // The parent may be missing from the filtered tree when it or an ancestor is denied;
        // the child is then hidden as well.
        if (parent == null) {
            return;
        }
        // Converts the source index into a filtered index by counting granted siblings before it.
        // Example: the source is [A granted, B denied, C]; inserting X at 2 gives [A, B, X, C].
        // Only A counts, so X lands at filtered index 1, right after A. This relies on the
        // filtered children keeping the source order.
        int childIndex = 0;
        for (int i = 0; i < index && i < sourceChildren.size(); i++) {
            TreeDataNode sourceChild = (TreeDataNode) sourceChildren.get(i);
            if (isNodeUserAccessGranted(sourceChild)) {
                childIndex++;
            }
        }
        // Only the granted part of the child's subtree is copied in, so denied descendants stay
        // hidden.
        parent.insertChild(childIndex, copyAccessibleTree(child));
    }

    protected void removeChild(long parentObjectID, long objectID) {
        // Parents are found by object ID via searchFirstRepresentant, not by path, so in each tree
        // only the first matching parent is affected. The filtered tree is only touched when the
        // parent exists in the source tree.
        TreeDataNode parent = sourceNode.searchFirstRepresentant(parentObjectID);
        if (parent != null) {
            TreeDataNode removingNode = parent.getChildForObjectID(objectID);
            if (removingNode != null) { 
                parent.removeChild(removingNode);
            }

            parent = getRoot().searchFirstRepresentant(parentObjectID);
            removingNode = parent == null ? null : parent.getChildForObjectID(objectID);
            if (removingNode != null) {
                parent.removeChild(removingNode);
            }
        }
    }

    /**
     * Brings the children of the node at the path, in both trees, into the order of the template
     * node's children.
     */
    void syncChildren(TreeDataNode node, List<Long> objectIDPath) {
        //sync children order
        reorderChildrenLike(findSourceNode(objectIDPath), node);
        reorderChildrenLike(getRoot().searchForNode(objectIDPath), node);
    }

    @Nullable
    protected final TreeDataNode findChild(List<Long> parentPath, int targetIndex) {
        TreeDataNode parent = findSourceNode(parentPath);
        return parent == null ? null : parent.getChild(targetIndex);
    }

    @Nullable
    private TreeDataNode findSourceNode(List<Long> objectIDPath) {
        return sourceNode.searchForNode(objectIDPath);
    }

    private void reorderChildrenLike(@Nullable TreeDataNode parent, @NotNull TreeDataNode template) {
        if (parent != null) {
            // Matching relies on the children's equals and hashCode. The map returns the parent's
            // own instance, so the existing nodes and their subtrees are reattached, not the
            // template's. Children that the template lacks are not re-added. Example: parent [A,
            // B, C] and template [C, A] give [C, A].
            Map<Object, Object> children = new HashMap<>();
            parent.getChildren().forEach(c -> children.put(c, c));

            parent.removeAllChildren();
            template.getChildren().forEach(o -> {
                if (children.containsKey(o)) {
                    parent.addChild((TreeDataNode) children.remove(o));
                }
            });
        }
    }

    /**
     * Does not check node itself; callers check access before calling. Only granted children are
     * copied, recursively.
     */
    private TreeDataNode copyAccessibleTree(TreeDataNode node) {
        TreeDataNode copy = stripNode(node);
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeDataNode child = node.getChild(i);
            if (isNodeUserAccessGranted(child)) {
                copy.addChild(copyAccessibleTree(child));
            }
        }
        return copy;
    }

    /**
     * copy the accessible node and recursively all its children to the targetTree
     *
     * @param sourceTreeDataNode
     * @param targetTree
     */
    @SuppressWarnings("unchecked")
    private void addAccessibleCopy(TreeDataNode sourceTreeDataNode, TreeDataNode targetTree) {

        // A denied node is skipped together with its whole subtree, even where descendants would
        // be granted.
        if (isNodeUserAccessGranted(sourceTreeDataNode)) {
            TreeDataNode targetTreeDataNode = stripNode(sourceTreeDataNode);
            targetTree.addChild(targetTreeDataNode);
            // getChildren yields an untyped list, hence the double cast.
            for (TreeDataNode child : (List<TreeDataNode>) (List) sourceTreeDataNode.getChildren()) {
                addAccessibleCopy(child, targetTreeDataNode);
            }
        }
    }
}
