/*
 * A single shared notification key for attribute value events: the private constructor allows only
 * the static instance, and equality and hash depend only on the class, so keys always match.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.shared.notification.NotificationKey;

public class AttributeValueNotificationKey extends NotificationKey
{
    public static final AttributeValueNotificationKey instance = new AttributeValueNotificationKey();

    private AttributeValueNotificationKey()
    {
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof AttributeValueNotificationKey;
    }

    @Override
    public int hashCode()
    {
        return -1302;
    }
}
