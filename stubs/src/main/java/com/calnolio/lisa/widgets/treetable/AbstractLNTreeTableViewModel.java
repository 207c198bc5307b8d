// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a tree table model from a root node; keeps listeners and an interaction controller.
package com.calnolio.lisa.widgets.treetable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLNTreeTableViewModel implements LNTreeTableModel, LNTreeTableControlModel {

	private Object root;
	/** The root of the whole data model; the shown root may be a node below it. */
	protected Object modelRoot;
	protected LNExpandedNodesController expandedNodesController;
	private final List<LNTreeTableModelListener> listeners = new ArrayList<>();
	private AbstractUserInteractionController<?> userInteractionController;

	protected AbstractLNTreeTableViewModel(Object root) {
		this.root = root;
		this.modelRoot = root;
	}

	@Override
	public void setExpandedNodesController(LNExpandedNodesController expandedNodesController) {
		this.expandedNodesController = expandedNodesController;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	public void setRoot(Object root) {
		this.root = root;
		fireTreeTableDataChanged();
	}

	public void setUserInteractionController(AbstractUserInteractionController<?> controller) {
		this.userInteractionController = controller;
	}

	public AbstractUserInteractionController<?> getUserInteractionController() {
		return userInteractionController;
	}

	@Override
	public void addTreeTableModelListener(LNTreeTableModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeTreeTableModelListener(LNTreeTableModelListener listener) {
		listeners.remove(listener);
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	/** Writes an edited cell value; the model takes none unless a subclass says otherwise. */
	protected boolean setDataItem(Object node, int column, Object value) {
		return false;
	}

	/** Everything may have changed: structure, values and expansion (told to the listeners as such, not through fireTreeTableDataChanged, which a model may build on it). */
	public void fireTreeTableTotalReset() {
		fire(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TREE_STRUCTURE_CHANGED));
	}

	/** Sorts the children of the node; false if the model cannot sort them. */
	public boolean sortChildren(Object node) {
		return false;
	}

	/** The values of the rows changed. */
	public void fireTableDataChanged() {
		fire(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TABLE_DATA_CHANGED));
	}

	public void fireTreeTableDataChanged() {
		fire(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TREE_STRUCTURE_CHANGED));
	}

	protected void fire(LNTreeTableModelEvent event) {
		for (LNTreeTableModelListener l : new ArrayList<>(listeners)) {
			l.modelChanged(event);
		}
	}
}
