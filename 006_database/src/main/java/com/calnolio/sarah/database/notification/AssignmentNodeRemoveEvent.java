package com.calnolio.sarah.database.notification;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.notification.ModelDeleteEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;

public class AssignmentNodeRemoveEvent extends ModelDeleteEvent {
    private final int index;
    
    /**
     * Always false, whatever modelRoot is given.
     */
    public boolean checkIsObsolete(AbstractModelRoot modelRoot) {
	return false;
    }

    /**
     * Carries no removed object, only the key and the index within the parent.
     */
    public AssignmentNodeRemoveEvent(NotificationKey notificationKey, int index) {
        super(notificationKey);
        this.index = index;
    }

    /**
     * returns the index of the removed assignment node to the assignment node of the parent.
     * @return the index
     */
    public int getIndex() {
        return index;
    }
}
