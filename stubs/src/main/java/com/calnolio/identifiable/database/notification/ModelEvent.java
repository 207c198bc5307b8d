// Stand-in for the maker's library com.calnolio.identifiable: an event about a change of the model, keyed by a notification key, with the callback that collects the views to send.
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.notification.NotificationKey;

public class ModelEvent<T, U> {

	private final NotificationKey notificationKey;
	private EventCallback eventCallback;

	public ModelEvent(NotificationKey notificationKey) {
		this.notificationKey = notificationKey;
	}

	public NotificationKey getNotificationKey() {
		return notificationKey;
	}

	public EventCallback getEventCallback() {
		return eventCallback;
	}

	public void setEventCallback(EventCallback eventCallback) {
		this.eventCallback = eventCallback;
	}

	/** Tells whether the event no longer applies to the given model (its subject is gone). */
	public boolean checkIsObsolete(AbstractModelRoot modelRoot) {
		return false;
	}
}
