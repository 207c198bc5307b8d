/*
 * Records structural changes to a TreeDataModel as queued operations and applies each one later to
 * the model, returning a TreeDataModelEvent for it. Every public method copies the parent path,
 * fills a TreeOperation and hands it to addOperation. When update runs, the operation resolves the
 * parent node from the path, changes the tree and builds an event carrying the path, index and
 * affected node. A runtime failure while applying is logged with the operation's fields and
 * rethrown; a batch of events can be replaced by a single total-refresh event.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_log.Logger;

public class TreeDataModelUpdate extends AbstractDataModelUpdate {

    
    /**
     * Code 0 marks a full refresh; it is not one of the TreeDataModelEvent constants and appears
     * only in events this class creates.
     */
    private static final byte TOTAL_REFRESH = 0;

    /**
     * Aliased from TreeDataModelEvent so operations and events share the same codes.
     */
    private final static byte NODE_INSERTED = TreeDataModelEvent.NODE_INSERTED;
    private final static byte NODE_REMOVED = TreeDataModelEvent.NODE_REMOVED;
    private final static byte NODE_CHANGED = TreeDataModelEvent.NODE_CHANGED;
    private final static byte CHILDREN_CHANGED = TreeDataModelEvent.CHILDREN_CHANGED;
    private final static byte SORT_CHILDREN = TreeDataModelEvent.SORT_CHILDREN;


    public TreeDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter) {
        super(dataModelGeneratorParameter);
    }

    public void sortChildren(List<Long> pathToPathToChildren, List<TreeDataNode> children) {
        TreeOperation operation = new TreeOperation();
        operation.actionType = SORT_CHILDREN;
        // The path list is copied, so later changes to the caller's list do not alter the queued
        // operation.
        operation.pathToParent = new ArrayList<>(pathToPathToChildren);
        // A placeholder node named "dummy" only carries the children in their new order; it
        // becomes the event's value.
        operation.node = new TreeDataNode((NameData) Name.valueOf("dummy"), null);
        operation.node.setChildren(children);
        addOperation(operation);
    }

    public void replaceChildren(List<Long> pathToParent, List<TreeDataNode> replacementChildren) {
        TreeOperation operation = new TreeOperation();
        operation.actionType = CHILDREN_CHANGED;
        operation.pathToParent = new ArrayList<>(pathToParent);
        // Same wrapper as for sorting; when the path resolves to no parent, update makes the first
        // of these children the new root.
        operation.node = new TreeDataNode((NameData) Name.valueOf("dummy"), null);
        operation.node.setChildren(replacementChildren);
        addOperation(operation);
    }

    public void removeChild(List<Long> pathToParent, int index) {
        TreeOperation operation = new TreeOperation();
        operation.actionType = NODE_REMOVED;
        operation.pathToParent = new ArrayList<>(pathToParent);
        operation.index = index;
        addOperation(operation);
    }

    public void insertChild(List<Long> pathToParent, int index, TreeDataNode newNode) {
        TreeOperation operation = new TreeOperation();
        operation.actionType = NODE_INSERTED;
        operation.pathToParent = new ArrayList<>(pathToParent);
        operation.index = index;
        operation.node = newNode;
        addOperation(operation);
    }

    public void changeChild(List<Long> pathToParent, int index, TreeDataNode newNode) {
        // An index of -1 is logged as fatal, but the operation is still queued; update then leaves
        // the tree unchanged and reports the parent node.
        if (index ==  -1) {
            Logger.fatal((Data) UIText.textGlobal("Index -1 detected @ ModelKey: %1 TreeDataNode: %2")
            .param("%1", (Data) Text.valueOf(getDataModelKey().toString()))
            .param("%2", newNode.getNameData()).build());
        }
        
        TreeOperation operation = new TreeOperation();
        operation.actionType = NODE_CHANGED;
        operation.pathToParent = new ArrayList<>(pathToParent);
        operation.index = index;
        operation.node = newNode;
        addOperation(operation);
    }

    @Override
    protected DataModelEvent getSingleDataModelEvent(List components) {
        // Any batch collapses to one TOTAL_REFRESH event with no path, index -1 and no node, so it
        // names no single change.
        return new TreeDataModelEvent(getDataModelKey(), TOTAL_REFRESH, null, -1, null);
    }

    private class TreeOperation implements UpdateOperation {

        private byte actionType;
        private List<Long> pathToParent;
        private TreeDataNode node;
        private int index;


        @Override
        public DataModelEvent update(DataModel dataModel) {
            TreeDataModel treeDataModel = (TreeDataModel) dataModel;
            DataModelGeneratorParameter key = getDataModelKey();

            // A null result is treated as the root level by CHILDREN_CHANGED and NODE_CHANGED; the
            // other actions dereference it.
            TreeDataNode parentNode = findNodeByPath(treeDataModel, pathToParent);

            try {
            switch (actionType) {
                case SORT_CHILDREN: {
                    Map<TreeDataNode, TreeDataNode> replaceMap = new HashMap<>();
                    // The count check runs before any child is removed, so a mismatch leaves the
                    // parent untouched.
                    if (parentNode.getChildCount() != node.getChildCount()) {
                        throw new IllegalStateException("children lists differ!");
                    }
                    // Each existing child is mapped to itself, so the lookup below, which relies
                    // on TreeDataNode equality, returns the model's own instance rather than the
                    // copy in the wrapper.
                    for (TreeDataNode oldChild : parentNode.getChildren()) {
                        replaceMap.put(oldChild, oldChild);
                    }
                    // Example: children A, B, C and a wrapper holding C, A, B leave the parent
                    // with its own C, A, B in that order.
                    parentNode.removeAllChildren();

                    for (TreeDataNode oldChild : node.getChildren()) {
                        parentNode.addChild(replaceMap.get(oldChild));
                    }
                    return new TreeDataModelEvent(key, actionType, pathToParent, index, node);
                }
                case CHILDREN_CHANGED: {
                    if (parentNode == null) {
                        // With no parent the tree itself is replaced: the first replacement child
                        // becomes the root and listeners get a TOTAL_REFRESH event instead.
                        treeDataModel.setRoot(node.getChildren().iterator().next());
                        return new TreeDataModelEvent(key, TOTAL_REFRESH, null, -1, null);
                    }
                    parentNode.setChildren(node.getChildren());
                    return new TreeDataModelEvent(key, actionType, pathToParent, index, node);
                }
                case NODE_REMOVED: {
                    // The child is read before removal so the event can carry it.
                    TreeDataNode oldChild = parentNode.getChild(index);
                    parentNode.removeChild(oldChild);
                    return new TreeDataModelEvent(key, actionType, pathToParent, index, oldChild);
                }
                case NODE_INSERTED: {
                    parentNode.insertChild(index, node);
                    return new TreeDataModelEvent(key, actionType, pathToParent, index, node);
                }
                case NODE_CHANGED: {
                	// Index -1 makes no change; the event reports the parent node at index 0.
                	if (this.index == -1) return new TreeDataModelEvent(key, actionType, pathToParent, 0, parentNode);
                    TreeDataNode oldNode;
                    // A null parent means the path points at the root, so the root itself receives
                    // the merge.
                    if (parentNode != null) {
                        oldNode = parentNode.getChild(index);
                    } else {
                        oldNode = treeDataModel.getRoot();
                    }
                    // Merging keeps the existing instance, so the event carries the node held in
                    // the tree, now updated, not the incoming one.
                    mergeNode(oldNode, node);
                    return new TreeDataModelEvent(key, actionType, pathToParent, index, oldNode);
                }
            }
            } catch (RuntimeException e) {
                // Name and id of the incoming node are logged only when one exists; removals carry
                // no node.
                String name = null;
                if (node != null) name = "[name="+node.getName()+"; oid="+node.getObjectID()+"]";

                Logger.fatal((Data) Text.safeValueOf(
                        "actionType: " + actionType
                        + ", parameter: " + key
                        + ", index: " +index
                        + ", pathToParent: " +pathToParent
                        + ", newNode: " + name
                        ), e);
                // The failure is wrapped and rethrown after logging.
                throw new RuntimeException(e);
            }


            // Reached only when actionType matches no case, since every case returns; it lies
            // outside the try, so it is neither logged nor wrapped.
            throw new IllegalArgumentException("wrong actionType = " + actionType);
        }

        private void mergeNode(TreeDataNode oldNode, TreeDataNode newNode) {
            oldNode.updateBy(newNode);
        }

        @Override
        public String toString() {
            // Renders the action by name, e.g. Operation{actionType=NODE_INSERTED, newNode=...,
            // index=2, pathToParent=[1, 5]}.
            return "Operation{" + "actionType=" + actionTypeName(actionType) + ", newNode=" + (node != null ? node.getName() : null) + ", index=" + index + ", pathToParent=" + pathToParent + '}';
        }

        /**
         * Used only by toString; TOTAL_REFRESH is listed though no operation is created with it.
         */
        private String actionTypeName(byte b) {
            switch (b) {
                case TOTAL_REFRESH:
                    return "TOTAL_REFRESH";
                case NODE_INSERTED:
                    return "NODE_INSERTED";
                case NODE_REMOVED:
                    return "NODE_REMOVED";
                case NODE_CHANGED:
                    return "NODE_CHANGED";
                case CHILDREN_CHANGED:
                    return "CHILDREN_CHANGED";
                case SORT_CHILDREN:
                    return "SORT_CHILDREN";
                default:
                    return "snh: unknown";
            }
        }
    }
}
