/*
 * Describes one change to a map of tree models: the tree's key, and either the whole tree for
 * tree-level actions or the parent path, child index and node for node-level actions. The action
 * codes match those MapTreeDataModelUpdate passes in. A third form carries only a set of keys,
 * with action type 0, for merged events.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MapTreeDataModelEvent extends DataModelEvent {
	/**
	 * Codes shared with MapTreeDataModelUpdate, which passes its own operation code straight into
	 * the event.
	 */
	public final static byte TREE_PUT = 50;
	public final static byte TREE_REMOVED = 51;
	public final static byte TREE_ELEMENT_INSERTED = 53;
	public final static byte TREE_ELEMENT_REMOVED = 54;
	public final static byte TREE_ELEMENT_EDITED = 55;

	private Object key;
	private TreeDataModel treeDataModel;
	private List<Long> pathToParent;
	private int index;
	private TreeDataNode node;

	public MapTreeDataModelEvent(final DataModelGeneratorParameter dataModelKey, final byte actionType, final Object key,
			final TreeDataModel treeDataModel) {
		super(dataModelKey, actionType, treeDataModel);
		this.key = key;
		this.treeDataModel = treeDataModel;
	}
	
	public MapTreeDataModelEvent(final DataModelGeneratorParameter dataModelKey, final byte actionType, final Object key,
		final List<Long> pathToParent, final int index, final TreeDataNode node) {
		super(dataModelKey, actionType, node);
		this.key = key;
		// The list is copied so later changes to the caller's list do not alter the event; a null
		// list makes this throw NullPointerException.
		this.pathToParent = new ArrayList<Long>(pathToParent);
		this.index = index;
		this.node = node;
	}
	
	/* Constructor for streamlined events */
	public MapTreeDataModelEvent(final DataModelGeneratorParameter dataModelKey, final Set keys) {
		// Only the key set is kept; key, path and node stay null and index stays 0.
		super(dataModelKey, (byte) 0, keys );
	}

	public Object getElement() {
		return value;
	}
	
	public TreeDataModel getTreeDataModel() {
		return treeDataModel;
	}
	
	public Object getKey() {
		return key;
	}

	public int getIndex() {
		return index;
	}

	public List<Long> getPathToParent() {
		// Read-only view of the path, or null for events made by the tree-level or key-set
		// constructors.
		return pathToParent == null ? null : Collections.unmodifiableList(pathToParent);
	}
	
	public TreeDataNode getNode() {
		return node;
	}
}
