// Stand-in for the maker's library com.calnolio.identifiable: holds the parent folder of a folder element and moves it between folders; an aborted transaction restores the parent.
package com.calnolio.identifiable.database.model.folder;

import java.io.Serializable;

// P is bounded by the raw Folder: folders whose class extends a raw generic folder base are only raw Folders.
@SuppressWarnings("rawtypes")
public class FolderElementParentSupport<P extends Folder, E extends FolderElement> implements Serializable {

	private static final long serialVersionUID = 1L;

	private P parent;

	public P getParent() {
		return parent;
	}

	/** Takes the element out of its old folder and puts it at the end of the new one. */
	@SuppressWarnings("unchecked")
	public void setParent(Folder<? extends FolderElement> newParent, E element) {
		if (parent == newParent) {
			return;
		}
		P oldParent = parent;
		ln.imdb.txn.Transaction.beforeCurrentWrite(this, "parent", () -> () -> parent = oldParent);
		parent = (P) newParent;
		if (oldParent != null && oldParent.getChildren().contains(element)) {
			((Folder<FolderElement>) oldParent).removeChild(element);
		}
		if (newParent != null && !newParent.getChildren().contains(element)) {
			((Folder<FolderElement>) newParent).addChild(element);
		}
	}

	public int getListIndex(E element) {
		return parent == null ? -1 : parent.getChildren().indexOf(element);
	}
}
