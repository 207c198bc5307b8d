/*
 * Lazily created singleton key for attribute assignment notifications. equals accepts every
 * instance of this class and hashCode is a constant, so any instance acts as the same map or set
 * key.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.shared.notification.NotificationKey;

public class AttributeAssignmentNotificationKey extends NotificationKey { 
    private static AttributeAssignmentNotificationKey instance;
    
    public static AttributeAssignmentNotificationKey getInstance() {
        if (instance == null) {
            instance = new AttributeAssignmentNotificationKey();
        }
        
        return instance;
    }
    
    private AttributeAssignmentNotificationKey() {}

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeAssignmentNotificationKey;
    }
    
    @Override
    public int hashCode() {
        return -146041;
    }
}
