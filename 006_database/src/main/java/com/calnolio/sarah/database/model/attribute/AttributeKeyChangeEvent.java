/*
 * Model edit event reporting that an attribute key changed from oldKey to newKey, with the current
 * attribute model as its second superclass argument. Equality and hash cover the superclass state
 * and both keys, and either key may be null.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;

public class AttributeKeyChangeEvent extends ModelEditEvent {
    private final String oldKey;
    private final String newKey;

    public AttributeKeyChangeEvent(NotificationKey notificationKey, String oldKey, String newKey) {
        // Needs ModelRoot.current() to be available when the event is constructed.
        super(notificationKey, ModelRoot.current().getAttributeModel());
        this.oldKey = oldKey;
        this.newKey = newKey;
    }

    public String getOldKey() {
        return oldKey;
    }

    public String getNewKey() {
        return newKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AttributeKeyChangeEvent that = (AttributeKeyChangeEvent) o;

        if (newKey != null ? !newKey.equals(that.newKey) : that.newKey != null) return false;
        if (oldKey != null ? !oldKey.equals(that.oldKey) : that.oldKey != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null key hashes as 0, consistent with equals, which treats two null keys as equal.
        result = 31 * result + (oldKey != null ? oldKey.hashCode() : 0);
        result = 31 * result + (newKey != null ? newKey.hashCode() : 0);
        return result;
    }
}
