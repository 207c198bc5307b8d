// Stand-in for the maker's library com.calnolio.identifiable: tells that the children of a folder were put in a new order.
package com.calnolio.identifiable.database.notification;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;

public class SortFolderChildrenEvent<K extends NotificationKey, P extends FolderElement, C> extends ModelEvent<K, P> {

	private final P parent;
	private final List<TreeDataNode> newChildren;

	public SortFolderChildrenEvent(K notificationKey, P parent, List<TreeDataNode> newChildren) {
		super(notificationKey);
		this.parent = parent;
		this.newChildren = newChildren;
	}

	public P getParent() {
		return parent;
	}

	public List<TreeDataNode> getNewChildren() {
		return newChildren;
	}

	/** Object ids from the topmost folder down to the parent. */
	public List<Long> getPathToParent() {
		List<Long> path = new ArrayList<>();
		Object element = parent;
		while (element instanceof Identifiable) {
			path.add(0, ((Identifiable) element).getObjectID());
			element = element instanceof FolderElement ? ((FolderElement) element).getParent() : null;
		}
		return path;
	}

	public List<Long> getPathToParentAndAddRootOID(long rootOID) {
		List<Long> path = getPathToParent();
		path.add(0, rootOID);
		return path;
	}
}
