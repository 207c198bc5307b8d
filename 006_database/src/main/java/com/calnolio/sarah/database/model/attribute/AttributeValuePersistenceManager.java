package com.calnolio.sarah.database.model.attribute;

import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.server.modelaccess.ObjectNotFoundException;

import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the persistent data structures of the attribute values
 */
class AttributeValuePersistenceManager
{
    /**
     * Returns the {@link PersistentAttributeValueMap} for the given {@link Attributable}, or null in case no
     * attribute values have been saved for that attributable.
     * @param attributable the attributable whose value map is looked up
     * @return may be null
     */
    @Nullable
    static PersistentAttributeValueMap getPersistentAttributeValueMap(Attributable attributable)
    {
        // Only the first map found for the attributable is used, so the index is expected to hold
        // at most one map per attributable.
        Iterator iterator = IndexManager.current().getPersistentAttributeValueMapIndex().getElements(attributable);
        return iterator.hasNext() ? (PersistentAttributeValueMap) iterator.next() : null;
    }

    /**
     * @return The elements of the index. Not null. Removing elements calls {@link Iterator#remove()} on the original index.
     */
    static Iterator<Attributable> iterateAttributables()
    {
        final Iterator iterator = IndexManager.current().getPersistentAttributeValueMapIndex().getAllElements();

        return new Iterator<Attributable>()
        {
            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            @Override
            public Attributable next()
            {
                // Each index element is cast to PersistentAttributeValueMap and replaced by its
                // attributable.
                return ((PersistentAttributeValueMap) iterator.next()).getAttributable();
            }

            @Override
            public void remove()
            {
                iterator.remove();
            }
        };
    }

    /**
     * @return The elements of the index. Not null. Removing elements calls {@link Iterator#remove()} on the original index.
     */
    static Iterator<PersistentAttributeValueMap> getAllPersistentAttributeValueMaps()
    {
        return IndexManager.current().getPersistentAttributeValueMapIndex().getAllElements();
    }

    /**
     * The map leaves the index before the remove event is scheduled. If no map exists, this only
     * logs a fatal message and schedules no event.
     */
    static void removeAttributeValueMap(Attributable attributable)
    {
        try
        {
            PersistentAttributeValueMap map = findAttributeValueMap(attributable);
            IndexManager.current().getPersistentAttributeValueMapIndex().remove(map);
            NotificationHandler.current().schedule(new AttributeValueRemoveEvent(AttributeValueNotificationKey.instance, attributable));
        }
        catch (ObjectNotFoundException e)
        {
            Logger.fatal((Data) Text.valueOf("PersistentAttributeValueMap should be removed, but was not found"));
        }
    }

    /**
     * Same lookup as getPersistentAttributeValueMap, but a missing map throws instead of returning
     * null.
     */
    private static PersistentAttributeValueMap findAttributeValueMap(Attributable attributable) throws ObjectNotFoundException
    {
        Iterator it = IndexManager.current().getPersistentAttributeValueMapIndex().getElements(attributable);
        if (it.hasNext())
        {
            return (PersistentAttributeValueMap) it.next();
        }
        else
        {
            throw new ObjectNotFoundException();
        }
    }
}
