/*
 * Adapts a tree data model to a tree table with one column. Each tree callback casts its argument
 * to a tree node and delegates to it, and column 0 yields the node itself. activate registers the
 * view as a listener and brings its root up to date, and deactivate unregisters it. While active,
 * model events either refresh the shown data or reset the whole tree. There are no label rows, so
 * the label accessors throw.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;

import ln.base_util.Util;

/**
 * Ein TreeViewModel verwendet ein TreeDataModel und stellt ein View Model bereit.
 * 
 */

public class TreeViewModel extends AbstractLNTreeTableViewModel implements DataModelListener {

	private TreeDataModel dataModel;

	/**
	 * Konstruktor
	 * 
	 * @param dataModel
	 *            TreeDataModel
	 */
	public TreeViewModel(TreeDataModel dataModel) {
		// The root is taken once here; activate and dataModelChanged replace it if the model's
		// root changes later.
		super(dataModel.getRoot());
		this.dataModel = dataModel;
	}

	/**
	 * Aktivieren
	 */
	public void activate() {
		DataModelAccess.addDataModelListener(dataModel, this);
		// If the model's root was replaced while inactive, the new root is installed through
		// setRoot; otherwise a total reset redraws the unchanged tree.
		if (!Util.equals(modelRoot, dataModel.getRoot())) {
			modelRoot = dataModel.getRoot();
			setRoot(modelRoot);
		} else {
			fireTreeTableTotalReset();
		}
	}

	/**
	 * Liefert das TreeDataModel
	 * 
	 * @return TreeDataModel
	 */
	public TreeDataModel getDataModel() {
		return dataModel;
	}

	/**
	 * Deaktivieren
	 */
	public void deactivate() {
		DataModelAccess.removeDataModelListener(dataModel, this);
	}

	public Object getChild(Object parent, int index) {
		// A parent that is not a tree node fails with a ClassCastException here.
		TreeDataNode node = (TreeDataNode) parent;
		return node.getChild(index);
	}

	public int getChildCount(Object parent) {
		TreeDataNode node = (TreeDataNode) parent;
		return node.getChildCount();
	}

	public int getIndexOfChild(Object parent, Object child) {
		// A null on either side gives -1, the tree-model value for "not a child".
		if (parent == null || child == null) {
			return -1;
		}
		TreeDataNode node = (TreeDataNode) child;
		return ((TreeDataNode) parent).getIndexOfChild(node);
	}

	public Object getParent(Object child) {
		if (child instanceof TreeDataNode) {
			return ((TreeDataNode) child).getParent();
		}
		// A null child throws a NullPointerException on this line instead of the
		// ClassCastException.
		throw new ClassCastException(child.getClass().getName());
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public Object getDataItem(Object node, int column) {
		if (column == 0) {
			// The node object itself is the cell value, so the renderer receives the whole node.
			return node;
		}
		throw new UnsupportedOperationException("no table in this section!");
	}

	public int getColumnCount() {
		return 1;
	}

	public int getColumnLabelRowCount() {
		// No label rows are declared, which matches the label accessors below throwing when
		// called.
		return 0;
	}

	public Object getColumnLabel(int row, int column) {
		throw new UnsupportedOperationException("no labels in this section!");
	}

	public int getColumnLabelSpanning(int row, int column) {
		throw new UnsupportedOperationException("no labels in this section!");
	}

	public boolean sortChildren(Object parent) {
		// The result is the node's own answer from sortChildren.
		return ((TreeDataNode) parent).sortChildren();
	}

	/**
	 * Datenelement _node_ und Spalte _column_ einen Wert _value_ zuordnen. Sollte überschrieben werden, wenn der TreeTable
	 * setzbar sein soll
	 * 
	 * @return true: Datenelement wurde verändert; false: Datenelement nicht geändert
	 */
	protected boolean setDataItem(Object node, int column, Object value) {
		return false;
	}

	/**
	 * Ereignisbehandlung eines DataModelEvent
	 * 
	 * @param event
	 *            Ereignis
	 */
	public void dataModelChanged(DataModelEvent event) {
		// With assertions disabled, any other event type fails at the cast below instead.
		assert event instanceof TreeDataModelEvent;
		TreeDataModelEvent treeEvent =
		    (TreeDataModelEvent) event;
		// Events of action type 13 only refresh the shown data and keep the root and structure as
		// they are.
		if (treeEvent.getActionType() == 13) {
			fireTreeTableDataChanged();
			return;
		}
		// Unlike activate, this compares the roots by identity: a different root object is
		// installed, and the same one triggers a total reset.
		if (modelRoot != dataModel.getRoot()) {
			modelRoot = dataModel.getRoot();
			setRoot(modelRoot);
		} else {
			fireTreeTableTotalReset();
		}

	}
}
