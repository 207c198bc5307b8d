package com.calnolio.sarah.database.notification;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.state.State;
import com.calnolio.sarah.shared.state.StateTypeInterface;

/**
 * Notifications about changes on {@link State} are delivered using this model event.
 */
public class StateModelEvent extends ModelEditEvent {
	/**
	 * Notification key for accepting {@link StateModelEvent} notifications.
	 */
    public static final NotificationKey NOTIFICATION_KEY = new ClassNotificationKey(State.class.getName());

    /**
     * Constructor for {@link StateModelEvent} with the object for which the changes occurred.
     * @param object the state element for which the changes occurred.
     */
    public StateModelEvent(Enum object) {
        // All state events share one class-based key, so a listener registered for State receives
        // every state change.
        super(NOTIFICATION_KEY, object);
    }

    /**
     * The object for which a change occurred as enum. It implements the {@link StateTypeInterface}
     * @return the state element for which the change occurred.
     */
    public StateTypeInterface getStateType() {
        // Casts the enum given to the constructor. An enum that does not implement
        // StateTypeInterface fails here, not at construction.
        return (StateTypeInterface) getObject();
    }
}
