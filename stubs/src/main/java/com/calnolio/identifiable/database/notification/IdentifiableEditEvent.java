// Stand-in for the maker's library com.calnolio.identifiable: tells that an identifiable (at a list index of its parent) was changed.
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.shared.notification.NotificationKey;

public class IdentifiableEditEvent<K extends NotificationKey, I extends Identifiable> extends ModelEvent<K, I> {

	private final I identifiable;
	private final int listIndex;

	public IdentifiableEditEvent(K notificationKey, I identifiable, int listIndex) {
		super(notificationKey);
		this.identifiable = identifiable;
		this.listIndex = listIndex;
	}

	public IdentifiableEditEvent(I identifiable) {
		this(null, identifiable, -1);
	}

	public I getIdentifiable() {
		return identifiable;
	}

	public Object getObject() {
		return identifiable;
	}

	public int getListIndex() {
		return listIndex;
	}
}
