/*
 * Presents the state data model as a one-column explorer tree under a fixed root. The top level is
 * a list of the data model's nodes, one per configured state type that currently has one. This
 * list is refilled when the section is selected and on every model change, and deeper levels are
 * read directly from TreeDataNode children. The model listener is registered only between
 * sectionSelected and sectionDeselected. getCurrentExplorerNode maps nodes coming from the data
 * model onto the node objects this tree returns.
 */
package com.calnolio.sarah.client.state;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.StateDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.MapDataModel;
import com.calnolio.sarah.shared.state.IdentifiableStateTreeDataNode;
import com.calnolio.sarah.shared.state.StateFolderTreeDataNode;
import com.calnolio.sarah.shared.state.StateTypeInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

/**
 * Explorer view model for rendering(simple) information about the database state.
 */
public class StateViewModel extends AbstractExplorerViewModel implements DataModelListener, Explorer.CurrentExplorerNodeDelegator {

    /**
     * Static, so every StateViewModel shares this one root object; the methods below recognise it
     * by identity.
     */
    public final static TreeDataNode root = new TreeDataNode((NameData) UIName.DE("Status der Datenbank"), null);
    static {
        root.setRowFormatID(Resources.FORMAT_FOLDER_ROOT);
        root.setSymbol(Symbol.FOLDER_ROOT_16);
    }

    private final MapDataModel dataModel;
    private final StateTypeInterface[] stateTypes;
    /**
     * Holds the top-level children in state type order. Types with no node in the model are
     * skipped, so an index here need not match an index into stateTypes.
     */
    private final List<TreeDataNode> nodes = new ArrayList<>();

    public StateViewModel(ExplorerContext explorerContext, StateTypeInterface[] stateKeys) {
        super(root, explorerContext);
        this.stateTypes = Arrays.copyOf(stateKeys, stateKeys.length);
        this.dataModel = DataModelAccess.get(StateDataModelGenerator.class);
    }

    public void sectionSelected() {
        DataModelAccess.addDataModelListener(dataModel, this);
        refreshNodes();
    }

    public void sectionDeselected() {
        DataModelAccess.removeDataModelListener(dataModel, this);
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (parent == root) {
            return nodes.get(index);
        } else {
            return ((TreeDataNode)parent).getChild(index);
        }
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent == root) {
            return nodes.size();
        } else {
            return ((TreeDataNode)parent).getChildCount();
        }
    }

    public int getIndexOfChild(Object parent, Object child) {
        if (parent == root) {
            return nodes.indexOf(child);
        } else {
            return ((TreeDataNode)parent).getIndexOfChild((TreeDataNode)child);
        }
    }

    public boolean isLeaf(Object node) {
        return (getChildCount(node) == 0);
    }

    @Override
    public Object getParent(Object node) {
        if (node == root) {
            return null;
        } else {
            TreeDataNode child = (TreeDataNode)node;
            // Top-level data model nodes have no parent of their own, so they are shown under
            // root.
            if (child.getParent() == null) {
                return root;
            } else {
                return child.getParent();
            }
        }
    }

    @Override
    public Object getDataItem(Object node, int columnIndex) {
        // Each node is its own cell value and is formatted by the explorer's format model.
        return node;
    }

    protected boolean setDataItem(Object node, int columnIndex, Object value) {
        return false;
    }

    @Override
    public void dataModelChanged(DataModelEvent event) {
        refreshNodes();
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
    public Object getColumnLabel(int row, int column) {
        return null;
    }

    public Object getCurrentExplorerNode(Object selectedNode) {
        if (selectedNode instanceof IdentifiableStateTreeDataNode) {
            // Example: for a path root, folder, item, the result becomes root, then the folder
            // from nodes found by its index under root, then the folder's child at the item's
            // index.
            Object[] path = getPath(selectedNode).getPath();
            Object result = null;
            // iterate over the path, to find the nodes in the viewmodel
            // and not in the datamodel.
            for (Object datamodelNode : path) {
                if (datamodelNode == root) {
                    result = root;
                } else {
                    result = getChild(result, getIndexOfChild(result, datamodelNode));
                }
            }
            return result;
        } else if (selectedNode instanceof StateFolderTreeDataNode) {
            // Expects the folder to be among the current top-level nodes, since indexOf otherwise
            // yields -1.
            int index = getIndexOfChild(root, selectedNode);
            return getChild(root, index);
        } else {
            return selectedNode;
        }
    }

    private void refreshNodes() {
        // Rebuilt from scratch each time, so a node removed from the model disappears and the
        // order follows stateTypes.
        nodes.clear();
        for (StateTypeInterface stateType : stateTypes) {

            TreeDataNode node = (TreeDataNode)dataModel.get(stateType);
            if (node != null) {
                nodes.add(node);
            }

        }

        fireTreeTableTotalReset();
        // Expanding happens between the two resets, so it works on the freshly loaded children.
        // expandedNodesController may be null, and then nothing is expanded.
        if (expandedNodesController != null) {
            expandedNodesController.expandAll();
        }
        fireTreeTableTotalReset();
    }

}
