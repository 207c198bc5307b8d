/*
 * Create event that carries the created object together with an int index, and returns that object
 * as an Identifiable.
 */
package com.calnolio.sarah.database.notification;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.notification.ModelCreateEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;

public class AssignmentNodeCreateEvent extends ModelCreateEvent {
    
    private final int index;

    public AssignmentNodeCreateEvent(NotificationKey notificationKey, Object createdObject, int index) {
	super(notificationKey, createdObject);
	this.index = index;
    }
    
    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    @Override
    public Identifiable getCreatedObject() {
	// Casts the stored object, so a created object that is not an Identifiable throws
	// ClassCastException here rather than at construction.
	return (Identifiable) super.getCreatedObject();
    }
}
