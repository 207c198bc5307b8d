package com.calnolio.sarah.database.notification;

import com.calnolio.identifiable.shared.notification.NotificationKey;

/**
 * Filter for notifications based on a single object. This filter
 * is used to get notifications for one object only (specific object ID as filter criterion).
 */
public class ObjectNotificationKey extends NotificationKey {

    /**
     * Assigned only in the constructor, so equals and hashCode stay stable while the key sits in a
     * hash-based collection.
     */
    private long objectId;

    /**
     * Constructor for the {@link ObjectNotificationKey}.
     *
     * @param objectId ID of the object that should be monitored
     */
    public ObjectNotificationKey(long objectId) {
        this.objectId = objectId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // Subclass instances with the same ID count as equal from this side, because equality
        // rests on objectId alone.
        if (!(obj instanceof ObjectNotificationKey))
            return false;

        ObjectNotificationKey other = (ObjectNotificationKey) obj;
        if (this.objectId != other.objectId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // note: objectId is a long var, therefore this implementation is
        //       equivalent to Long.hashCode(objectId)
        return (int)(objectId ^ (objectId >>> 32));
    }

    /**
     * Gets the object ID for filtering.
     *
     * @return {@code long}
     */
    public long getObjectID() {
        return objectId;
    }
}
