// Stand-in for the maker's library com.calnolio.identifiable: tells that a child was removed from a parent at an index.
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.shared.notification.NotificationKey;

public class IdentifiableRemoveEvent<K extends NotificationKey, P extends Identifiable, C> extends ModelEvent<K, P> {

	private final P parent;
	private final C removedChild;
	private final int removedChildIndex;

	public IdentifiableRemoveEvent(K notificationKey, P parent, C removedChild, int removedChildIndex) {
		super(notificationKey);
		this.parent = parent;
		this.removedChild = removedChild;
		this.removedChildIndex = removedChildIndex;
	}

	public IdentifiableRemoveEvent(P parent, C removedChild, int removedChildIndex) {
		this(null, parent, removedChild, removedChildIndex);
	}

	public P getParent() {
		return parent;
	}

	public P getIdentifiable() {
		return parent;
	}

	public int getRemovedChildIndex() {
		return removedChildIndex;
	}

	public long getRemovedChildOID() {
		return removedChild instanceof Identifiable ? ((Identifiable) removedChild).getObjectID() : -1L;
	}

	public Class<?> getRemovedChildClass() {
		return removedChild == null ? null : removedChild.getClass();
	}
}
