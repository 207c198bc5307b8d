// Stand-in for the maker's library com.calnolio.identifiable: tells that the children of an identifiable were put in a new order.
package com.calnolio.identifiable.database.notification;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

public class SortChildrenEvent<P extends FolderElement> extends ModelEvent<ClassNotificationKey, P> {

	private final P parent;

	public SortChildrenEvent(ClassNotificationKey notificationKey, P parent) {
		super(notificationKey);
		this.parent = parent;
	}

	public P getParent() {
		return parent;
	}

	/** Views of the parent's children in their new order. */
	public List<TreeDataNode> getNewChildren() {
		List<TreeDataNode> children = new ArrayList<>();
		if (parent instanceof Folder) {
			for (Object child : ((Folder<?>) parent).getChildren()) {
				IdentifiableView view = ((Identifiable) child).createIdentifiableView();
				if (view instanceof TreeDataNode) {
					children.add((TreeDataNode) view);
				}
			}
		}
		return children;
	}

	public P getObject() {
		return parent;
	}
}
