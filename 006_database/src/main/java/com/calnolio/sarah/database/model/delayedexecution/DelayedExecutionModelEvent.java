/*
 * Model edit event for the delayed-execution configuration: every instance shares one class-based
 * notification key built from DelayedExecutionConfiguration's class name, with only the source
 * differing.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;

public class DelayedExecutionModelEvent extends ModelEditEvent{

	public static final NotificationKey NOTIFICATION_KEY = new ClassNotificationKey(DelayedExecutionConfiguration.class.getName());
	
	public DelayedExecutionModelEvent(Object source) {
		super(NOTIFICATION_KEY, source);		
	}
	
}
