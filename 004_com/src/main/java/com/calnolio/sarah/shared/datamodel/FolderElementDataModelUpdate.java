/*
 * Describes changes to a folder tree model as Operation objects built by the static factories,
 * each holding an action code and its arguments. update() casts the model to
 * DefaultFolderDataModel, calls the matching removeChild, insertChild, changeNode or syncChildren,
 * and then wraps the action, path, index and node in a TreeDataModelEvent. Each factory copies the
 * path list, so later changes to the caller's list do not reach a queued operation.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class FolderElementDataModelUpdate extends AbstractDataModelUpdate
{

    public static class Operation implements UpdateOperation
    {
        @Override
        public DataModelEvent update(DataModel dataModel)
        {
            // Any model that is not a DefaultFolderDataModel fails here with a ClassCastException.
            DefaultFolderDataModel folderDataModel = (DefaultFolderDataModel) dataModel;

            DataModelEvent dataModelEvent = null;
            switch (this.actionType)
            {
            case ACTION_REMOVE_CHILD:
                // Capture the child that is about to be removed, and its index, so that they
                // can be forwarded with the event; a child the model does not hold gives null and -1.
                TreeDataNode parent = folderDataModel.getRoot().searchForNode(this.pathToParent);
                this.delegateNode = parent == null ? null : parent.getChildForObjectID(this.removedChildOID);
                this.index = parent == null ? -1 : parent.getIndexOfChild(this.delegateNode);

                // The removal looks up the parent by parentObjectID, while the capture above uses
                // pathToParent; both must name the same parent for the event to describe the child
                // that was actually removed.
                folderDataModel.removeChild(this.parentObjectID, this.removedChildOID);
                break;

            case ACTION_INSERT_CHILD:

                // The index is a position among the source parent's children; a filtering model
                // translates it itself, but the event below still carries this untranslated value.
                folderDataModel.insertChild(this.pathToParent, this.index, this.delegateNode);
                break;

            case ACTION_EDIT_CHILD:
                folderDataModel.changeNode(this.delegateNode, this.pathToParent);
                break;

            case ACTION_SORT_CHILDREN:
                // delegateNode here is only a holder whose children give the wanted order, as
                // built by createSortChildren.
                folderDataModel.syncChildren(this.delegateNode, this.pathToParent);
                break;

            default:
                // Any other code, including ACTION_NONE, is rejected.
                throw new IllegalArgumentException("shn: invalid action-type: " + this.actionType);

            }

            // The event is built after the change, so for a remove it carries the child and index
            // that were captured before the child left the tree.
            dataModelEvent = new TreeDataModelEvent(folderDataModel.getDataModelGeneratorParameter(), this.actionType,
                    this.pathToParent, this.index, this.delegateNode);

            return dataModelEvent;
        }

        /**
         * Public and mutable: a remove overwrites delegateNode and index each time update() runs.
         */
        public byte actionType;
        public int index;

        public TreeDataNode delegateNode;

        public long removedChildOID;
        public long parentObjectID;

        public List<Long> pathToParent;

    }

    public FolderElementDataModelUpdate(DataModelGeneratorParameter generatorKey)
    {
        super(generatorKey);
    }

    /**
     * parentObjectID is used to find the parent for the removal, and pathToParent to find the
     * child and index reported in the event.
     */
    public static UpdateOperation createRemoveChild(long parentObjectID, long objectId, List<Long> pathToParent)
    {
        Operation op = new Operation();
        op.actionType = ACTION_REMOVE_CHILD;
        op.parentObjectID = parentObjectID;
        op.removedChildOID = objectId;
        op.pathToParent = new ArrayList<Long>(pathToParent);
        return op;
    }

    public static UpdateOperation createInsertChild(List<Long> pathToParent, int insertPosition, TreeDataNode newChild)
    {
        Operation op = new Operation();
        op.actionType = ACTION_INSERT_CHILD;
        op.pathToParent = new ArrayList<Long>(pathToParent);
        op.index = insertPosition;
        op.delegateNode = newChild;
        return op;
    }

    public static UpdateOperation createEditChild(TreeDataNode node, List<Long> pathToChanged)
    {
        Operation op = new Operation();
        op.actionType = ACTION_EDIT_CHILD;
        op.delegateNode = node;
        op.pathToParent = new ArrayList<Long>(pathToChanged);
        return op;
    }

    public static UpdateOperation createSortChildren(List<Long> path, List<TreeDataNode> children)
    {
        Operation op = new Operation();
        op.actionType = ACTION_SORT_CHILDREN;
        op.pathToParent = new ArrayList<Long>(path);
        // The placeholder name is never read by the sort step; only the children set below are
        // used as the target order.
        op.delegateNode = new TreeDataNode((NameData) Name.valueOf("dummy"), null);
        op.delegateNode.setChildren(children);
        return op;
    }

    /**
     * Collapses any batch of events into one with ACTION_NONE, no path, index -1 and no node,
     * whatever the list holds.
     */
    @Override
    protected DataModelEvent getSingleDataModelEvent(List events)
    {
        return new TreeDataModelEvent(this.getDataModelKey(), ACTION_NONE, null, -1, null);
    }

    /**
     * Action codes used in the operation switch and in the events that update() creates.
     */
    private static final byte ACTION_NONE = 0;
    private static final byte ACTION_INSERT_CHILD = 11;
    private static final byte ACTION_REMOVE_CHILD = 12;
    private static final byte ACTION_EDIT_CHILD = 13;
    private static final byte ACTION_SORT_CHILDREN = 15;
}
