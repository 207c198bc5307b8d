package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;

import org.jetbrains.annotations.NotNull;

/**
 * Scheduled after an attributable's value map has been removed from the index. Equality covers the
 * superclass state and the attributable.
 */
public class AttributeValueRemoveEvent extends ModelEditEvent
{
    private final Attributable attributable;

    /**
     * Constructor
     *
     * @param notificationKey notification key of the event
     * @param attributable {@link Attributable} the element set in the event is the entity
     *                     whose attribute value map has been removed
     */
    public AttributeValueRemoveEvent(@NotNull NotificationKey notificationKey, @NotNull Attributable attributable)
    {
        super(notificationKey, attributable);
        this.attributable = attributable;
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

        AttributeValueRemoveEvent that = (AttributeValueRemoveEvent) o;

        if (attributable != null ? !attributable.equals(that.attributable) : that.attributable != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Hashes the same field that equals compares, on top of the superclass hash.
        result = 31 * result + (attributable != null ? attributable.hashCode() : 0);
        return result;
    }
}
