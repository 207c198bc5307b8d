// Stand-in for the maker's library com.calnolio.identifiable: NotificationHandlerDelegate with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.util;

public interface NotificationHandlerDelegate {

	Object addUserChangeListener(com.calnolio.identifiable.database.notification.ClassNotificationKey a0, java.util.function.Consumer<com.calnolio.identifiable.database.notification.ModelEvent> a1);

	Object removeUserChangeListener(com.calnolio.identifiable.database.notification.ClassNotificationKey a0, java.util.function.Consumer<com.calnolio.identifiable.database.notification.ModelEvent> a1);

	void schedule(com.calnolio.identifiable.database.notification.ModelEvent a0);
}
