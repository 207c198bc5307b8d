/*
 * Queues edits to a map of tree models and replays them later against a MapTreeDataModel. Each
 * public method fills one MapTreeOperation with an action code and the tree key and passes it to
 * the inherited addOperation; node edits also store a copy of the parent path, an index and a
 * node. An operation's update makes the change on the model and returns a MapTreeDataModelEvent
 * with the same action code. getSingleDataModelEvent merges a list of such events into one that
 * names only the affected keys.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapTreeDataModelUpdate extends AbstractDataModelUpdate {
	/**
	 * Same values as the public constants of MapTreeDataModelEvent, since each operation's code
	 * becomes the event's action type.
	 */
	private final static byte TREE_PUT = 50;
	private final static byte TREE_REMOVE = 51;
	private final static byte TREE_ELEMENT_INSERT = 53;
	private final static byte TREE_ELEMENT_REMOVE = 54;
	private final static byte TREE_ELEMENT_EDIT = 55;

	public MapTreeDataModelUpdate(DataModelGeneratorParameter dataModelKey) {
		super(dataModelKey);
	}

	public void putTreeDataModel(final Object key, final TreeDataModel treeDataModel) {
		final MapTreeOperation op = new MapTreeOperation();
		op.actionType = TREE_PUT;
		op.key = key;
		op.treeDataModel = treeDataModel;
		addOperation(op);
	}
	
	public void removeTreeDataModel(final Object key) {
		final MapTreeOperation op = new MapTreeOperation();
		op.actionType = TREE_REMOVE;
		op.key = key;
		addOperation(op);
	}

	public void remove(final Object key, List<Long> pathToParent, int index) {
		final MapTreeOperation op = new MapTreeOperation();
		op.actionType = TREE_ELEMENT_REMOVE;
		op.key = key;
		// The path is copied when the edit is queued, so the caller may reuse or change its list
		// before the operation runs.
		op.pathToParent = new ArrayList<Long>(pathToParent);
		op.index = index;
		addOperation(op);
	}

	public void insert(final Object key, List<Long> pathToParent, int index, TreeDataNode node) {
		final MapTreeOperation op = new MapTreeOperation();
		op.actionType = TREE_ELEMENT_INSERT;
		op.key = key;
		op.node = node;
		op.pathToParent = new ArrayList<Long>(pathToParent);
		op.index = index;
		addOperation(op);
	}

	public void edit(final Object key, final List<Long> pathToParent, int index, TreeDataNode node) {
		final MapTreeOperation op = new MapTreeOperation();
		op.actionType = TREE_ELEMENT_EDIT;
		op.key = key;
		op.pathToParent = new ArrayList<Long>(pathToParent);
		op.node = node;
		op.index = index;
		addOperation(op);
	}

	@Override
	protected DataModelEvent getSingleDataModelEvent(List events) {
		Set<Object> keys = new HashSet<Object>();
		for ( MapTreeDataModelEvent e : (List<MapTreeDataModelEvent>) events) {
			keys.add(e.getKey());
		}
		return new MapTreeDataModelEvent(getDataModelKey(), keys);
	}
	
	private class MapTreeOperation implements UpdateOperation {
		private byte actionType;
		private Object key;
		private TreeDataModel treeDataModel;
		private TreeDataNode node;
		private int index;
		List<Long> pathToParent;

		@Override
		public DataModelEvent update(final DataModel dataModel) {
			final MapTreeDataModel mapTreeDataModel = (MapTreeDataModel)dataModel;
			final DataModelGeneratorParameter dataModelKey = getDataModelKey();
			switch (actionType) {
			case TREE_PUT: {
				mapTreeDataModel.putTreeDataModel(key, treeDataModel);
				return new MapTreeDataModelEvent(dataModelKey,actionType, key, treeDataModel);
			}
			case TREE_REMOVE: {
				mapTreeDataModel.removeTreeDataModel(key);
				return new MapTreeDataModelEvent(dataModelKey,actionType, key, null);
			}
			case TREE_ELEMENT_INSERT: {
				// Uses the indexed add, so the node goes in at the queued index instead of being
				// appended.
				mapTreeDataModel.add(key, pathToParent, node, index);
				return new MapTreeDataModelEvent(dataModelKey,actionType, key, pathToParent, index, node);
			}
			case TREE_ELEMENT_REMOVE: {
				// The event carries the node the model actually removed, not a node given by the
				// caller.
				TreeDataNode delNode = mapTreeDataModel.remove(key, pathToParent, index);
				return new MapTreeDataModelEvent(dataModelKey,actionType, key, pathToParent, index, delNode);
			}
			case TREE_ELEMENT_EDIT: {
				// If no tree exists for the key, getTreeDataModel returns null and this line
				// throws NullPointerException, whereas insert and remove throw
				// IllegalArgumentException in that case.
				final TreeDataNode root=mapTreeDataModel.getTreeDataModel(key).getRoot();
				TreeDataNode target = root;
				// An empty path means the root itself is edited and the index is ignored.
				// Otherwise the target is the child at the index under the parent found by the
				// path.
				if ( !pathToParent.isEmpty() ) {
					final TreeDataNode parent = root.searchForNode(pathToParent);
					if (parent == null)
						throw new IllegalStateException("snh! node for pathToParent is null");
					target = parent.getChild(index);
				}
				// The existing node is changed in place from the queued one, so the tree keeps its
				// own node object, while the event still reports the queued node.
				updateFrom(target, node);
				return new MapTreeDataModelEvent(dataModelKey,actionType, key, pathToParent, index, node);
			}
			default:// WRONG ACTION TYPE
				throw new IllegalArgumentException("wrong actionType = "+actionType);
			}
		}
	}
	
	/**
	 * Updates the target with the state of the source.
	 * 
	 * @param target the view to update
	 * @param source the view providing the new state
	 */
	private void updateFrom(final IdentifiableView target, final IdentifiableView source) {
		// Thin wrapper; all copying of state is done by the target's updateBy.
		target.updateBy(source);
	}

}
