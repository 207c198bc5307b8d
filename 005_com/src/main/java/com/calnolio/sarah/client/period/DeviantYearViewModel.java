/*
 * Shows a flat list model as a one-level tree table: the root node's children are the list's
 * elements, and every other node is a leaf whose single column shows the element itself. Listening
 * is tied to section selection. Selecting registers this view model on the list model and forces a
 * full table reset. Deselecting unregisters it. Any data model event while registered resets the
 * table again. Editing, sorting, column labels and cell types are all turned off.
 */
package com.calnolio.sarah.client.period;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.EDSContext;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.sections.AbstractTreeDataNodeExplorerViewModel;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.ListDataModel;

public class DeviantYearViewModel extends AbstractTreeDataNodeExplorerViewModel implements DataModelListener {

	/**
	 * True between sectionSelected and sectionDeselected, that is, while this view model is
	 * registered as a listener on the list model.
	 */
	protected boolean sectionSelected = false;
	protected ListDataModel model;
	private TreeDataNode rootNode;

	public DeviantYearViewModel(ListDataModel dataModel, TreeDataNode treeDataNode, EDSContext context) {
		super(treeDataNode, context);
		this.model = dataModel;
		this.rootNode = treeDataNode;
	}

	public void sectionSelected() {
		DataModelAccess.addDataModelListener(model, this);
		// Reset after registering, so the table is rebuilt from the list's current contents.
		fireTreeTableTotalReset();
		sectionSelected = true;
	}

	public void sectionDeselected() {
		DataModelAccess.removeDataModelListener(model, this);
		sectionSelected = false;
	}

	@Override
	public Object getChild(Object parent, int index) {
		// The parent is ignored and the index goes straight into the list; only the root ever has
		// children, so only the root's indices reach here.
		return model.get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		// Root membership is decided by equals; with a three-element list the root has 3 children
		// and each element has 0.
		if (parent.equals(rootNode)) {
			return model.size();
		} else {
			return 0;
		}
	}

	public int getIndexOfChild(Object parent, Object child) {
		// The child must be an IdentifiableView, otherwise the cast throws.
		return model.indexOf((IdentifiableView) child);
	}

	@Override
	public Object getParent(Object node) {
		// The tree is one level deep, so every non-root node has the root as its parent.
		if (node.equals(rootNode)) {
			return null;
		} else {
			return rootNode;
		}
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	@Override
	public void dataModelChanged(DataModelEvent aEvent) {
		fireTreeTableTotalReset();
	}

	public LNTableCellType getCellType(Object row, int column) {
		return null;
	}

	@Override
	public Object getDataItem(Object row, int column) {
		// Column 0 yields the row object itself, leaving its display to the table's cell
		// formatting.
		if (column == 0) {
			return row;
		}

		return null;
	}

	protected boolean setDataItem(Object row, int column, Object newValue) {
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
	public Object getColumnLabel(int row, int column) {
		return null;
	}

	public int getColumnLabelSpanning(int row, int column) {
		return 0;
	}

	@Override
	public boolean sortChildren(Object aNode) {
		return false;
	}

	public DataModelGeneratorParameter getDataModelKey() {
		// Key of the underlying list model's data generator.
		return model.getDataModelGeneratorParameter();
	}
}
