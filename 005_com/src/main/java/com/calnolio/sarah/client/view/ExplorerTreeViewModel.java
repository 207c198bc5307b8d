/*
 * Exposes a TreeDataModel as a single-column explorer tree of TreeDataNode objects, passing child,
 * parent, index and sort queries straight to the nodes. While its section is selected it listens
 * to the data model. Each change event either signals a table data change, swaps in a new root, or
 * fires a total reset. sectionSelected and sectionDeselected must be paired, since the listener is
 * only removed on deselection.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.sections.AbstractTreeDataNodeExplorerViewModel;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class ExplorerTreeViewModel extends AbstractTreeDataNodeExplorerViewModel implements DataModelListener {

    public static final String EXPANDED_NODES = "expandedNodes";

    private TreeDataModel dataModel;

    public ExplorerTreeViewModel(@NotNull TreeDataModel dataModel, ExplorerContext context) {
        super(dataModel.getRoot(), context);
        this.dataModel = dataModel;
    }

    /**
     * Called when this section was selected in the navigation. Adds this model as listener to the data model and
     * updates the root or resets the tree table.
     */
    public void sectionSelected() {
        // Do this to maintain our models current
        DataModelAccess.addDataModelListener(dataModel, this);
        // The cached modelRoot is compared by equality with the data model's current root. A
        // different root is installed via setRoot; an equal one only fires a total reset.
        if (!Util.equals(modelRoot, dataModel.getRoot())) {
            modelRoot = dataModel.getRoot();
            setRoot(modelRoot);
        }
        else {
            fireTreeTableTotalReset();
        }
    }

    /**
     * Called when this section was deselected in the navigation. Removes this model as listener from the data model.
     */
    public void sectionDeselected() {
        DataModelAccess.removeDataModelListener(this.dataModel, this);
    }

    @Override
    public Object getChild(Object parent, int index) {
        TreeDataNode parentNode = (TreeDataNode) parent;
        return parentNode.getChild(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((TreeDataNode) parent).getChildCount();
    }

    /**
     * A null parent or child gives -1 before any cast or lookup.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == null || child == null) {
            return -1;
        }

        TreeDataNode childNode = (TreeDataNode) child;
        return ((TreeDataNode) parent).getIndexOfChild(childNode);
    }

    @Override
    public Object getParent(Object child) {
        if (child instanceof TreeDataNode) {
            return ((TreeDataNode) child).getParent();
        }
        else {
            // Any non-TreeDataNode child is reported with a ClassCastException naming its class.
            throw new ClassCastException(child.getClass().getName());
        }
    }

    /**
     * Leaf status comes from the child count, so a node with an empty child list is a leaf.
     */
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public Object getDataItem(Object nodeObj, int columnIndex) {
        // Only column 0 exists, and it returns the node itself. The single column has no label
        // rows, so the label methods throw.
        if (columnIndex == 0) {
            return nodeObj;
        }
        else {
            throw new UnsupportedOperationException("no table in this section!");
        }
    }

    protected boolean setDataItem(Object nodeObject, int columnIndex, Object value) {
        return false;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 0;
    }

    @Override
    public Object getColumnLabel(int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException("no labels in this section!");
    }

    public int getColumnLabelSpanning(int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException("no labels in this section!");
    }

    @Override
    public boolean sortChildren(Object node) {
        return ((TreeDataNode) node).sortChildren();
    }

    public DataModelGeneratorParameter getDataModelKey() {
        return dataModel.getDataModelGeneratorParameter();
    }

    @Override
    public void dataModelChanged(DataModelEvent event) {
        // Events are expected to be TreeDataModelEvent; with assertions off, the cast fails for
        // any other event.
        assert event instanceof TreeDataModelEvent;
        TreeDataModelEvent treeDataModelEvent = (TreeDataModelEvent) event;
        // Action type 13 only signals a data change and keeps the root. Other events compare the
        // root by reference, not by equality as sectionSelected does, before choosing setRoot or a
        // total reset.
        if (treeDataModelEvent.getActionType() == 13) {
            fireTableDataChanged();
        }
        else if (modelRoot != dataModel.getRoot()) {
            modelRoot = dataModel.getRoot();
            setRoot(modelRoot);
        }
        else {
            fireTreeTableTotalReset();
        }
    }
}
