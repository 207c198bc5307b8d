// Stand-in for the maker's library com.calnolio.identifiable: tells that a child was inserted into a parent at an index.
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.shared.notification.NotificationKey;

public class IdentifiableInsertEvent<K extends NotificationKey, P extends Identifiable, C extends Identifiable> extends ModelEvent<K, P> {

	private final P parent;
	private final C insertedChild;
	private final int insertedChildIndex;

	public IdentifiableInsertEvent(K notificationKey, P parent, C insertedChild, int insertedChildIndex) {
		super(notificationKey);
		this.parent = parent;
		this.insertedChild = insertedChild;
		this.insertedChildIndex = insertedChildIndex;
	}

	public IdentifiableInsertEvent(P parent, C insertedChild, int insertedChildIndex) {
		this(null, parent, insertedChild, insertedChildIndex);
	}

	public P getParent() {
		return parent;
	}

	public P getIdentifiable() {
		return parent;
	}

	public C getInsertedChild() {
		return insertedChild;
	}

	public int getInsertedChildIndex() {
		return insertedChildIndex;
	}
}
