package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Scheduled when an attributable's attribute value map changes. The attributable is also handed to
 * the superclass as the event's element.
 */
public class AttributeValueChangeEvent extends ModelEditEvent
{
    private final @NotNull Attributable attributable;
    private final @NotNull Map<String, Object> attributeValueMap;

    /**
     * Constructor
     *
     * @param notificationKey notification key of the event
     * @param attributable {@link Attributable} the element set in the event is the entity
     *                     whose attribute value map has changed
     * @param attributeValueMap the attribute value map of the entity
     */
    public AttributeValueChangeEvent(@NotNull NotificationKey notificationKey, @NotNull Attributable attributable, @NotNull Map<String, Object> attributeValueMap)
    {
        super(notificationKey, attributable);
        this.attributable = attributable;
        this.attributeValueMap = attributeValueMap;
    }

    /**
     * @return not null
     */
    public @NotNull Map<String, Object> getAttributeValueMap()
    {
        return attributeValueMap;
    }

    /**
     * @return not null
     */
    public @NotNull Attributable getAttributable()
    {
        return attributable;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AttributeValueChangeEvent that = (AttributeValueChangeEvent) o;

        // Equality compares the attributable and the map contents on top of the superclass state.
        // Two events with equal maps for the same attributable are therefore equal.
        if (attributable != null ? !attributable.equals(that.attributable) : that.attributable != null) return false;
        if (attributeValueMap != null ? !attributeValueMap.equals(that.attributeValueMap) : that.attributeValueMap != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Hashes the same fields that equals compares. Changing the map after the event sits in a
        // hash-based collection changes its hash.
        result = 31 * result + (attributeValueMap != null ? attributeValueMap.hashCode() : 0);
        result = 31 * result + (attributable != null ? attributable.hashCode() : 0);
        return result;
    }
}
