// Stand-in for the maker's library com.calnolio.identifiable: the tree part of TreeDataNode (children, parent, display settings, the cut mark), in a non-generic class so that raw uses keep the member types.
package com.calnolio.identifiable.shared.datamodel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;
import ln.modeling.node.NodeID;

abstract class TreeDataNodeBase extends IdentifiableView implements Updatable, CuttableNode {

	private static final long serialVersionUID = 1L;

	List<TreeDataNode> children = new ArrayList<>();
	TreeDataNode parent;
	boolean sortChildren;
	TaskableComponentConfiguration taskableComponentConfiguration;
	boolean showChangeEventProtocolEnabled;
	long changeEventProtocolOID;
	String changeEventOwnerClassName;
	NameData originalNameData;
	NodeID nodeID;
	/** Set while the node lies cut in the clipboard: it then shows its symbol disabled. */
	transient boolean markedAsCut;

	TreeDataNodeBase(NameData nameData, String delegateClass) {
		this(-1L, nameData, delegateClass, URIPath.NIL);
	}

	TreeDataNodeBase(long objectID, NameData nameData, String delegateClass, URIPath uriPath) {
		this(objectID, nameData, delegateClass, TaskableComponentConfiguration.createNonTaskable(), uriPath);
	}

	TreeDataNodeBase(long objectID, NameData nameData, String delegateClass, boolean taskable, URIPath uriPath) {
		this(objectID, nameData, delegateClass, taskable ? TaskableComponentConfiguration.create(0)
				: TaskableComponentConfiguration.createNonTaskable(), uriPath);
	}

	TreeDataNodeBase(long objectID, NameData nameData, String delegateClass,
			TaskableComponentConfiguration taskableComponentConfiguration, URIPath uriPath) {
		super(objectID, nameData, delegateClass, uriPath);
		this.taskableComponentConfiguration = taskableComponentConfiguration;
		this.originalNameData = nameData;
	}

	@Override
	public void setMarkedAsCut(boolean markedAsCut) {
		this.markedAsCut = markedAsCut;
	}

	/** Subclasses give the plain symbol by doGetSymbol; while the node is cut, it is shown disabled. */
	@Override
	public final ln.base_data.other.Symbol getSymbol() {
		return markedAsCut ? ln.base_data.other.Symbol.createDisabledSymbol(doGetSymbol()) : doGetSymbol();
	}

	private TreeDataNode self() {
		return (TreeDataNode) this;
	}

	public List<TreeDataNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeDataNode> children) {
		this.children = new ArrayList<>();
		for (TreeDataNode child : children) {
			addChild(child);
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public TreeDataNode getChild(int childIndex) {
		return children.get(childIndex);
	}

	public int getIndexOfChild(TreeDataNode child) {
		return children.indexOf(child);
	}

	public boolean containsChild(TreeDataNode child) {
		return children.contains(child);
	}

	public void addChild(TreeDataNode child) {
		children.add(child);
		child.setParent(self());
	}

	public void insertChild(int index, TreeDataNode child) {
		children.add(index, child);
		child.setParent(self());
	}

	public void removeChild(TreeDataNode child) {
		if (children.remove(child)) {
			child.setParent(null);
		}
	}

	public void removeAllChildren() {
		for (TreeDataNode child : children) {
			child.setParent(null);
		}
		children.clear();
	}

	public TreeDataNode getParent() {
		return parent;
	}

	public void setParent(TreeDataNode parent) {
		this.parent = parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public void setSortChildren(boolean sortChildren) {
		this.sortChildren = sortChildren;
	}

	/** Whether the children are shown sorted by name; a sorted view sorts them, their list keeps the order that updates address by index. */
	public boolean sortChildren() {
		return sortChildren;
	}

	public void sortChildrenBy(Comparator<? super TreeDataNode> comparator) {
		children.sort(comparator);
	}

	public TreeDataNode getChildForObjectID(long objectID) {
		for (TreeDataNode child : children) {
			if (child.getObjectID() == objectID) {
				return child;
			}
		}
		return null;
	}

	/** Depth first: this node or the first node below with the given id, or null. */
	public TreeDataNode searchFirstRepresentant(long objectID) {
		if (getObjectID() == objectID) {
			return self();
		}
		for (TreeDataNode child : children) {
			TreeDataNode found = child.searchFirstRepresentant(objectID);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public TreeDataNode searchFirstRepresentantThrowIllegalStateException(long objectID) {
		TreeDataNode node = searchFirstRepresentant(objectID);
		if (node == null) {
			throw new IllegalStateException("no node with object id " + objectID);
		}
		return node;
	}

	public List<TreeDataNode> searchAllNodes(long objectID) {
		List<TreeDataNode> result = new ArrayList<>();
		collect(objectID, result);
		return result;
	}

	void collect(long objectID, List<TreeDataNode> result) {
		if (getObjectID() == objectID) {
			result.add(self());
		}
		for (TreeDataNode child : children) {
			child.collect(objectID, result);
		}
	}

	/** Follows the path of object ids from this node (the first id names this node or its child). */
	public TreeDataNode searchForNode(List<Long> objectIDPath) {
		TreeDataNode node = self();
		int start = !objectIDPath.isEmpty() && objectIDPath.get(0) == getObjectID() ? 1 : 0;
		for (int i = start; i < objectIDPath.size() && node != null; i++) {
			node = node.getChildForObjectID(objectIDPath.get(i));
		}
		return node;
	}

	public TreeDataNode[] getPathToRoot() {
		List<TreeDataNode> path = new ArrayList<>();
		for (TreeDataNode node = self(); node != null; node = node.getParent()) {
			path.add(0, node);
		}
		return path.toArray(new TreeDataNode[0]);
	}

	public List<Long> getOIDPathToRoot() {
		List<Long> path = new ArrayList<>();
		for (TreeDataNode node : getPathToRoot()) {
			path.add(node.getObjectID());
		}
		return path;
	}

	public TaskableComponentConfiguration getTaskableComponentConfiguration() {
		return taskableComponentConfiguration;
	}

	public boolean isTaskable() {
		return taskableComponentConfiguration != null && taskableComponentConfiguration.isTaskable();
	}

	public NameData getOriginalNameData() {
		return originalNameData;
	}

	public boolean isShowChangeEventProtocolEnabled() {
		return showChangeEventProtocolEnabled;
	}

	public void setShowChangeEventProtocolEnabled() {
		showChangeEventProtocolEnabled = true;
	}

	public long getChangeEventProtocolOID() {
		return changeEventProtocolOID == 0 ? getObjectID() : changeEventProtocolOID;
	}

	public void setShowChangeEventProtocolOID(long changeEventProtocolOID) {
		this.changeEventProtocolOID = changeEventProtocolOID;
	}

	public String getChangeEventOwnerClassName() {
		return changeEventOwnerClassName;
	}

	public void setChangeEventOwnerClassName(String changeEventOwnerClassName) {
		this.changeEventOwnerClassName = changeEventOwnerClassName;
	}

	public void transferUserObjects(TreeDataNode target) {
		getUserObjects().forEach(target::setUserObject);
	}

	/** A copy of this node as a plain tree node, without children. */
	public TreeDataNode stripToTreeDataNode() {
		TreeDataNode node = new TreeDataNode(getObjectID(), getNameData(), getDelegateClass(),
				taskableComponentConfiguration, getUriPath());
		node.setSymbol(getSymbol());
		node.setRowFormatID(getRowFormatID());
		transferUserObjects(node);
		return node;
	}

	@Override
	public void updateBy(Updatable other) {
		super.updateBy(other);
		if (other instanceof TreeDataNode) {
			TreeDataNode node = (TreeDataNode) other;
			taskableComponentConfiguration = node.taskableComponentConfiguration;
			sortChildren = node.sortChildren;
			showChangeEventProtocolEnabled = node.showChangeEventProtocolEnabled;
			changeEventProtocolOID = node.changeEventProtocolOID;
			changeEventOwnerClassName = node.changeEventOwnerClassName;
		}
	}

	@Override
	public Object clone() {
		TreeDataNode copy = (TreeDataNode) super.clone();
		copy.children = new ArrayList<>();
		for (TreeDataNode child : children) {
			copy.addChild((TreeDataNode) child.clone());
		}
		return copy;
	}

	public NodeID getNodeID() {
		return nodeID;
	}

	public void setNodeID(NodeID nodeID) {
		this.nodeID = nodeID;
	}

	public ln.base_data.Data<?> toData(ln.base_data.locale.DataFormatContext context) {
		return toData();
	}








	public Object stream() {
		return null;
	}

	public boolean getPasteVeto(com.calnolio.lisa.ui.UIContext uiContext, com.calnolio.identifiable.shared.datamodel.IdentifiableView[] pastedViews) {
		return false;
	}

	/** Orders nodes by name (ignoring case), then by object id; other objects come after nodes. */
	public int compareTo(Object other) {
		if (!(other instanceof IdentifiableView)) {
			return -1;
		}
		IdentifiableView o = (IdentifiableView) other;
		String a = getName() == null ? "" : getName();
		String b = o.getName() == null ? "" : o.getName();
		int c = a.compareToIgnoreCase(b);
		return c != 0 ? c : Long.compare(getObjectID(), o.getObjectID());
	}
}
