// Stand-in for the maker's library com.calnolio.identifiable: a model event telling that something was deleted.
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.shared.notification.NotificationKey;

public class ModelDeleteEvent extends ModelEvent<NotificationKey, Object> {

	public ModelDeleteEvent(NotificationKey notificationKey) {
		super(notificationKey);
	}
}
