// Stand-in for the maker's library com.calnolio.identifiable: a model event carrying the changed object.
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.shared.notification.NotificationKey;

public class ModelEditEvent extends ModelEvent<NotificationKey, Object> {

	private final Object object;

	public ModelEditEvent(NotificationKey notificationKey, Object object) {
		super(notificationKey);
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
