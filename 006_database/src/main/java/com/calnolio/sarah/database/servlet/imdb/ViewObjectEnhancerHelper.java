package com.calnolio.sarah.database.servlet.imdb;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.datamodel.DataContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.identifier.OID;
import ln.base_reflection.ReflectionUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class to transform received view model objects of type OID and IdentifiableView as well as
 * objects in lists, sets, maps into IMDB objects if possible.
 */
public final class ViewObjectEnhancerHelper
{
    /**
     * Private constructor to prevent instantiation
     */
    private ViewObjectEnhancerHelper()
    {
        throw new AssertionError("Not meant to be instantiated");
    }
    /**
     * Method to transform received view model objects of type OID and IdentifiableView into IMDB
     * objects if possible.
     *
     * @param object to transform
     * @return the transformed object
     */
    @Nullable
    public static Object enhanceObject(@Nullable Object object) throws IdentifiableNotFoundException {
        if (object == null)
        {
            return null;
        }

        // Views and OIDs are looked up in the current IdentifiableManager. An unknown ID raises
        // IdentifiableNotFoundException, which also aborts any enclosing collection being
        // enhanced.
        if (object instanceof IdentifiableView)
        {
            long oid = ((IdentifiableView)object).getObjectID();
            return IdentifiableManager.current().getIdentifiable(oid);
        }
        else if (object instanceof OID)
        {
            return IdentifiableManager.current().getIdentifiable((OID) object);
        }
        else if (object instanceof DataContainer)
        {
            return instantiateContainer((DataContainer)object);
        }
        else if (object instanceof List)
        {
            // Collections are rebuilt into new instances element by element, recursing into nested
            // collections. The input is left unchanged, and anything not matched above is returned
            // as is.
            return enhanceList((List)object);
        }
        else if (object instanceof Set)
        {
            return enhanceSet((Set)object);
        }
        else if (object instanceof Map)
        {
            return enhanceMap((Map)object);
        }
        return object;
    }

    @NotNull
    public static List enhanceList(@NotNull List list) throws IdentifiableNotFoundException {
        List enhancedList = new ArrayList(list.size());
        for (Object o : list)
        {
            enhancedList.add(enhanceObject(o));
        }
        return enhancedList;
    }

    @NotNull
    public static Set enhanceSet(@NotNull Set set) throws IdentifiableNotFoundException {
        // Elements that resolve to the same object collapse, so the result can hold fewer elements
        // than the input set.
        Set enhancedSet = new HashSet(set.size());
        for (Object o : set)
        {
            enhancedSet.add(enhanceObject(o));
        }
        return enhancedSet;
    }

    @NotNull
    public static Map enhanceMap(@NotNull Map<?, ?> map) throws IdentifiableNotFoundException {
        Map enhancedMap = new HashMap(map.size());
        for (Object entryObject : map.entrySet())
        {
            Map.Entry entry = (Map.Entry) entryObject;
            // Keys are enhanced as well. If two keys resolve to the same object, the entry
            // iterated later overwrites the earlier one.
            Object key = enhanceObject(entry.getKey());
            Object value = enhanceObject(entry.getValue());
            enhancedMap.put(key, value);
        }
        return enhancedMap;
    }



    /**
     * Method to create an IMDB object representation for a view server object.
     *
     * @param c DataContainer of the view object
     * @return IMDB object
     */
    private static Object instantiateContainer( DataContainer c ) throws IdentifiableNotFoundException {
        // The server class needs a constructor that takes the container as its single argument.
        return ReflectionUtil.newInstanceForClass(c.getServerClass(), new Object[]{ c });
    }
}
