/*
 * Single-tree folder model that changes, inserts, removes and reorders nodes directly in the
 * TreeDataModel root, without access filtering. Nodes are found by object ID path, except in
 * removal, which uses the first node matching the parent's object ID.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultFolderDataModel extends TreeDataModel {

    public DefaultFolderDataModel(DataModelGeneratorParameter aDataModelGeneratorParameter, TreeDataNode aRoot) {
        super(aDataModelGeneratorParameter, aRoot);
    }

    @Override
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

    protected void changeNode(TreeDataNode node, List<Long> objectIDPath) {

        TreeDataNode targetTreeDataNode = getRoot().searchForNode(objectIDPath);
        // A path missing from the tree makes this a no-op.
        if (targetTreeDataNode != null) {
            targetTreeDataNode.updateBy(node);
        }
    }

    protected void insertChild(List<Long> parentPath, int index, TreeDataNode child) {
        TreeDataNode parent = getRoot().searchForNode(parentPath);
        // The parent must exist. With assertions disabled, a missing parent causes a
        // NullPointerException on the next line.
        assert parent != null;
        parent.insertChild(index, child);
    }

    protected void removeChild(long parentObjectID, long objectID) {
        TreeDataNode parent = getRoot().searchFirstRepresentant(parentObjectID);
        // A missing parent or child makes the removal a no-op.
        TreeDataNode removeNode = parent == null ? null : parent.getChildForObjectID(objectID);
        if (removeNode != null) {
            parent.removeChild(removeNode);
        }
    }

    @Nullable
    protected final TreeDataNode findChild(List<Long> parentPath, int targetIndex) {
        TreeDataNode parent = getRoot().searchForNode(parentPath);
        return parent == null ? null : parent.getChild(targetIndex);
    }

    void syncChildren(TreeDataNode node, List<Long> objectIDPath) {
        //sync children order
        sortChildren(getRoot().searchForNode(objectIDPath), node);
    }

    /**
     * Sorts the parent's children by their position in the template, matched through equals and
     * hashCode. Example: template [C, A, B] gives C=0, A=1, B=2, so the children end up as C, A,
     * B. Every child must appear in the template; a child without a position yields a null key,
     * and comparing it throws a NullPointerException.
     */
    private void sortChildren(@Nullable TreeDataNode parent, @NotNull TreeDataNode template) {
        if (parent != null) {
            Map<TreeDataNode, Integer> orderMap = new HashMap<>();
            final List<?> children = template.getChildren();
            for (int i = 0; i < children.size(); i++) {
                orderMap.put((TreeDataNode) children.get(i), i);
            }
            parent.sortChildrenBy(Comparator.comparing(orderMap::get));
        }
    }
}
