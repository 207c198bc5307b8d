package com.calnolio.sarah.client.sections;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.ListenerDelegatingModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A PartialTreeDataModel checks every DataModelEvent and fires only TreeDataEvents, which are part of this sub-tree.
 * 
 */
public class PartialTreeDataModel extends TreeDataModel implements
		ListenerDelegatingModel, DataModelListener {
	/** the used data model which is able to fire data model events */
	private TreeDataModel completeModel;

	/** the root of this PartialTreeDataModel */
	private TreeDataNode partialRoot;

	/** the listeners of this partial tree model */
	private Set<DataModelListener> listeners = new HashSet<DataModelListener>();

	/**
	 * creates a new instance
	 * 
	 * @param model
	 *            an arbitrary data model, but the data node of the underlying whole data model must be a TreeDataNode
	 */
	public PartialTreeDataModel(TreeDataModel model) {
		// Starts at the first representant of the complete model's own root ID.
		this(model, model.getRoot().getObjectID());
	}
	
	/**
	 * creates a new instance
	 * 
	 * @param model
	 *            an arbitrary data model, but the data node of the underlying whole data model must be a TreeDataNode
	 * @param objectID
	 *           the object id of the node which should be the root of this tree model
	 */
	public PartialTreeDataModel(TreeDataModel model, long objectID) {
		super(model.getDataModelGeneratorParameter(), null);
		completeModel = model;
		// The root is the first node with objectID found from the complete model's root.
		partialRoot = model.getRoot().searchFirstRepresentant(objectID);
		// Events of the complete model arrive in dataModelChanged, where they are filtered and
		// re-fired.
		DataModelAccess.addDataModelListener(
				model, this);
	}


	@Override
	public long getObjectID() {
		// Reports the complete model's object ID, not the partial root's.
		return completeModel.getObjectID();
	}

	@Override
	public TreeDataNode getRoot() {
		return partialRoot;
	}

	@Override
	public void dataModelChanged(DataModelEvent event) {
		// Action type 0 is passed on without path filtering. Every other event must be a
		// TreeDataModelEvent.
		if (event.getActionType() == 0) {
			fireEvent(event);
		} else {
			assert event instanceof TreeDataModelEvent;
			TreeDataModelEvent tevent = (TreeDataModelEvent) event;
			// The path is cut to start at the partial root, e.g. [1, 5, 9] with root 5 becomes [5,
			// 9]. Paths without the root lie outside this subtree, so those events are dropped.
			List<Long> newPathToParent = sublistFromRoot(tevent
					.getPathToParent());
			if (newPathToParent != null) {
				// The re-fired event carries this model's generator parameter.
				fireEvent(new TreeDataModelEvent(dataModelGeneratorParameter,
						tevent.getActionType(), newPathToParent, tevent
								.getIndex(), tevent
								.getTreeDataNode()));
			}
		}
	}
	
	@Override
	public void handleAddDataModelListener(DataModelListener listener) {
		// Backed by a set, so a listener added twice is notified once.
		listeners.add(listener);
	}

	@Override
	public void handleRemoveDataModelListener(DataModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return The completeModel.
	 */
	protected final TreeDataModel getCompleteModel() {
		return completeModel;
	}
	
	/**
	 * sets the first node with the object ID of the given <code>node</code> as the new root of this tree data model
	 * if it is available in the tree. Otherwise it remains the current root.
	 * 
	 * @param node  the node whose object ID identifies the new tree root, or <code>null</code> for the complete tree's root
	 */
	public void setFirstRepresentantAsRoot(IdentifiableView node) {
		if(node == null) {
			//reset root to complete tree model
			node = completeModel.getRoot();
		}
		TreeDataNode newRoot = completeModel.getRoot().searchFirstRepresentant(node.getObjectID());
		// An unknown ID or the current root leaves the root unchanged and fires no event.
		if(newRoot == null || partialRoot.equals(newRoot)) {
			return;
		}
		setPartialRoot(newRoot);
		// Announces the new root with action type 0, an empty path and index 0.
		fireEvent(new TreeDataModelEvent(dataModelGeneratorParameter, (byte) 0, Collections.<Long>emptyList(), 0, partialRoot));	
	}
	
	protected final void setPartialRoot(TreeDataNode partialRoot) {
		this.partialRoot = partialRoot;
	}
	
	protected final void fireEvent(DataModelEvent event) {
		// Notification order follows the HashSet and is not fixed. Adding or removing a listener
		// during dispatch throws ConcurrentModificationException.
		for (DataModelListener curListener : listeners) {
			curListener.dataModelChanged(event);
		}
	}
	
	/**
	 * @return <code>null</code> if the root is not element of this list or
	 *         otherwise a part from the original list <code>list</code>
	 */
	private List<Long> sublistFromRoot(List<Long> list) {
		int index = 0;
		for (Long curID : list) {
			if (getRoot().getObjectID() == curID.longValue()) {
				// Returns a view of the event's own path, not a copy. The first match wins.
				return list.subList(index, list.size());
			}
			index++;
		}
		return null;
	}

	
}
