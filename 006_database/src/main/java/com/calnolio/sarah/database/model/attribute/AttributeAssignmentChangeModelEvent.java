/*
 * Model edit event carrying an attribute and the dimension types whose attribute assignment
 * changed. Equality and hash combine the superclass state with both values, so events with the
 * same key, attribute and list compare equal.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.util.List;

public class AttributeAssignmentChangeModelEvent extends ModelEditEvent {
    private final List<AttributableDimensionType> attributableDimensionTypes;
    private final PersistentAttribute attribute;

    public AttributeAssignmentChangeModelEvent(NotificationKey notificationKey, PersistentAttribute attr, List<AttributableDimensionType> attrDims) {
        // Passes null as the second superclass argument, where AttributeKeyChangeEvent passes the
        // attribute model.
        super(notificationKey, null);
        // The caller's list is stored by reference, so later changes to it show through the getter
        // and alter equals and hashCode.
        this.attributableDimensionTypes = attrDims;
        this.attribute = attr;
    }

    public List<AttributableDimensionType> getAttributableDimensionTypeList() {

        return attributableDimensionTypes;
    }

    public PersistentAttribute getAttribute() {
        return this.attribute;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AttributeAssignmentChangeModelEvent that = (AttributeAssignmentChangeModelEvent) o;

        if (!attribute.equals(that.attribute)) return false;
        if (!attributableDimensionTypes.equals(that.attributableDimensionTypes)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + attributableDimensionTypes.hashCode();
        result = 31 * result + attribute.hashCode();
        return result;
    }
}
