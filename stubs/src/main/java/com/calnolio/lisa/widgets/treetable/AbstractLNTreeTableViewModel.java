// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a tree table model from a root node; keeps listeners and an interaction controller.
package com.calnolio.lisa.widgets.treetable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLNTreeTableViewModel implements LNTreeTableModel, LNTreeTableControlModel {

	private Object root;
	private final List<LNTreeTableModelListener> listeners = new ArrayList<>();
	private AbstractUserInteractionController<?> userInteractionController;

	protected AbstractLNTreeTableViewModel(Object root) {
		this.root = root;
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

	public void fireTreeTableDataChanged() {
		fire(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TREE_STRUCTURE_CHANGED));
	}

	protected void fire(LNTreeTableModelEvent event) {
		for (LNTreeTableModelListener l : new ArrayList<>(listeners)) {
			l.modelChanged(event);
		}
	}
}
