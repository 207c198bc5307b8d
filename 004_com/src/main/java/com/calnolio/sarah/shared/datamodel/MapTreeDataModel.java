/*
 * Holds tree models, each under its own key, and edits nodes inside a chosen tree. A node edit
 * first looks the tree up by key, then walks from its root along pathToParent with searchForNode
 * to the parent node, and only then adds, inserts or removes a child. If either lookup fails, it
 * throws IllegalArgumentException before changing anything. The key-level methods put, remove and
 * read trees directly in the backing HashMap, and entrySet and keySet hand out its live views, so
 * changes made through them alter the model itself.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MapTreeDataModel extends AbstractDataModel {
	/**
	 * Backing store keyed by caller-defined keys; putTreeDataModel refuses to store a null tree.
	 */
	private Map<Object,TreeDataModel> treeModels = new HashMap<Object,TreeDataModel>();
	public MapTreeDataModel(final DataModelGeneratorParameter dataModelKey) {
		super(dataModelKey);
	}
	
	/**
	 * @return the number of TreeDataModels in this MapTreeDataModel.
	 */
	public int mapSize() {
		return treeModels.size();
	}
	
	/**
	 * @param key for which treemodel
	 * @return true if the MapTreeDataModel contains an treemodel for the given key
	 */
	public boolean containsKey(final Object key) {
		return treeModels.containsKey(key);
	}

	/**
	 * @param element for which treemodel
	 * @return true if the MapTreeDataModel contains element in a treemodel
	 */
	public boolean containsTreeElement(final IdentifiableView element) {
		// Scans the trees in turn and stops at the first whose root finds a node with the
		// element's object ID, so the match is by ID, not by object identity.
		for (TreeDataModel treeModel : treeModels.values()) {
			if ( treeModel.getRoot().searchFirstRepresentant(element.getObjectID())!=null)
				return true;
		}
		return false;
	}

	public TreeDataModel putTreeDataModel(final Object key, final TreeDataModel treeDataModel) {
		if (treeDataModel== null)
			throw new NullPointerException("model == null not allowed!");
		// Returns the tree formerly under the key, or null if the key was new.
		return treeModels.put(key, treeDataModel);
	}
	
	public int add(final Object key, final List<Long> pathToParent, final TreeDataNode node) throws IllegalArgumentException {
		final TreeDataModel treeDataModel = getTreeDataModel(key);
		if (treeDataModel== null)
			throw new IllegalArgumentException("No Model found for Key: "+key);
		final TreeDataNode parent= treeDataModel.getRoot().searchForNode(pathToParent);
		if (parent == null) 
			throw new IllegalArgumentException("Couldn't find parent: "+pathToString(pathToParent));
		// Both directions of the link are set: addChild lists the node under the parent, and
		// setParent points the node back. The returned index is whatever position the parent
		// reports for the node afterwards.
		parent.addChild(node);
		node.setParent(parent);
		return parent.getIndexOfChild(node);
	}

	public void add(final Object key, final List<Long> pathToParent, final TreeDataNode node, final int index) throws IllegalArgumentException {
		final TreeDataModel treeDataModel = getTreeDataModel(key);
		if (treeDataModel== null)
			throw new IllegalArgumentException("No Model found for Key: "+key);
		final TreeDataNode parent= treeDataModel.getRoot().searchForNode(pathToParent);
		if (parent == null) 
			throw new IllegalArgumentException("Couldn't find parent: "+pathToString(pathToParent));
		parent.insertChild(index,node);
		node.setParent(parent);
	}

	public TreeDataNode remove(final Object key, final List<Long> pathToParent, final int index) throws IllegalArgumentException {
		final TreeDataModel treeDataModel = getTreeDataModel(key);
		if (treeDataModel== null)
			throw new IllegalArgumentException("No Model found for Key: "+key+" PathToParent is: "+
						pathToString(pathToParent)+" Index is: "+index);
		final TreeDataNode parent= treeDataModel.getRoot().searchForNode(pathToParent);
		if (parent == null) 
			throw new IllegalArgumentException("Couldn't find parent: "+pathToString(pathToParent));
		// The index picks the child through getChild before removeChild drops it, and that child
		// is returned so callers can report what was removed.
		final TreeDataNode node = parent.getChild(index);
		parent.removeChild(node);
		return node;
	}

	public TreeDataModel removeTreeDataModel(final Object key) {
		return treeModels.remove(key);
	}
	
	public TreeDataModel getTreeDataModel(final Object key) {
		return treeModels.get(key);
	}
	
	public Set<Entry<Object, TreeDataModel>> entrySet() {
		return treeModels.entrySet();
	}
	
	public Set<Object> keySet() {
		return treeModels.keySet();
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("MapTreeDataModel@").append(this.hashCode());
		final Iterator<Entry<Object, TreeDataModel>> entryIterator = treeModels.entrySet().iterator();
		// An empty model prints only the class tag and hash code. With entries, the output reads
		// like "MapTreeDataModel@123 [ a=..., b=... ]", with the closing bracket written after the
		// last entry.
		if (entryIterator.hasNext())
			sb.append(" [ ");
		while (entryIterator.hasNext()) {
			Entry<Object, TreeDataModel> entry = entryIterator.next();
			sb.append(entry);
			sb.append(entryIterator.hasNext() ? ", " :" ]");
		}
		return sb.toString();
	}
	/**
	 * Joins path IDs for error messages, each followed by a bar: [3, 7] becomes "3|7|".
	 */
	private String pathToString(final List<Long> pathToParent) {
		StringBuilder sb = new StringBuilder();
		for (Long l : pathToParent)
			sb.append(l.longValue()).append("|");
		return sb.toString();
	}	
}
