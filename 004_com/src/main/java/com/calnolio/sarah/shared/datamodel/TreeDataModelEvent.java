package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * see com.calnolio.sarah.shared.datamodel.TreeDataModelUpdate
 */
public class TreeDataModelEvent extends DataModelEvent {

    /**
     * The action was an addition/change (TreeDataModel) of a node.The node is
     * provided as value.
     */
    public final static byte NODE_INSERTED = 11;
    /**
     * The action was a removal of a node (TreeDataModel). The node is provided
     * as value.
     */
    public final static byte NODE_REMOVED = 12;
    /**
     * The action was a replacement of a node. The node is provided as value.
     */
    public final static byte NODE_CHANGED = 13;
    /**
     * The action was a "full" change of the children, the new children are
     * provided as value (in a TreeDataNode wrapper).
     */
    public final static byte CHILDREN_CHANGED = 14;
    /**
     * The action was a re-sorting of the children, the children are provided as
     * value (in a TreeDataNode wrapper).
     */
    public final static byte SORT_CHILDREN = 15;
    

    /**
     * This is -1 in total-refresh events.
     */
    private final int index;
    /**
     * null means there is no parent path, for example in a total refresh or a root-level change.
     */
    private final List<Long> pathToParent;

    /**
     * Constructor
     *
     * @param dataModelGeneratorParameter ISeeYou that is handled by the a
     * DataModelListenerProvider
     * @param actionType The action taken on the model at that key, for the
     * changed value
     * @param newChildNode The new value to render at the key, or
     * <code>null</code> if the model object was removed
     */
    public TreeDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter, byte actionType, @Nullable List<Long> pathToParent,  int index, TreeDataNode newChildNode) {
        super(dataModelGeneratorParameter, actionType, newChildNode);
        this.index = index;
        // The copy keeps later changes to the caller's list out of the event. A null path stays
        // null.
        this.pathToParent = pathToParent == null ? null : Collections.unmodifiableList(new ArrayList<>(pathToParent));
    }

    /**
     *
     * @return the TreeDataNode saved in value 
     */
    public TreeDataNode getTreeDataNode() {
        // Returns null for total-refresh events. Throws ClassCastException if value is not a
        // TreeDataNode.
        return (TreeDataNode) value;
    }

    public List<Long> getPathToParent() {
        return pathToParent;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();
        if (this.pathToParent != null) {
            // Joins the path with "|", so [1, 5, 9] becomes "1|5|9". An empty path prints nothing,
            // and a null path prints "*Root*".
            int i = 0;
            for (Long l : this.pathToParent) {
                toString.append(l);
                if (i++ < this.pathToParent.size() - 1) {
                    toString.append("|");
                }
            }
        } else {
            toString.append("*Root*");
        }
        return "TreeDataModelEvent, Key: " + getDataModelGeneratorParameter().getClassKey() + " Node: " + getTreeDataNode() + " Index: " + index + " pathToParent " + toString.toString();
    }
    
}
