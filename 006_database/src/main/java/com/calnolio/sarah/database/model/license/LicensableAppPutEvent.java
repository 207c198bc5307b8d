/*
 * Defines the notification event raised when a licensable app is registered. It is keyed by the
 * manager's class name and carries the app info as its created object.
 */
package com.calnolio.sarah.database.model.license;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.ModelCreateEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.shared.datamodel.app.AvailableAppInfo;

public class LicensableAppPutEvent extends ModelCreateEvent {

	private static final NotificationKey classKey = new ClassNotificationKey(LicensableAppManager.class.getName());

	LicensableAppPutEvent(AvailableAppInfo info) {
		super(classKey, info);
	}

	/**
	 * The cast assumes the created object passed to the constructor is an AvailableAppInfo, which
	 * the constructor's parameter type ensures.
	 */
	public AvailableAppInfo getAvailableAppInfo() {
		return (AvailableAppInfo) getCreatedObject();
	}

}
