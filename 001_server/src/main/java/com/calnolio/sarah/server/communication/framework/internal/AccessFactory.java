/*
 * Builds Access objects on demand from creators that service providers contribute under integer
 * keys. The constructor finds every provider of the given service class once and merges their
 * key-to-creator maps into one table. createAccess then looks up the key and asks that creator for
 * a new instance. A key claimed by two providers makes construction fail, so a usable factory
 * never holds conflicting creators.
 */
package com.calnolio.sarah.server.communication.framework.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import ln.base_lang.ServiceProvider;

import org.jetbrains.annotations.NotNull;

class AccessFactory<A extends Access, S extends AccessProviderService<A>>
{
    private final Class<S> serviceClass;

    /**
     * Filled only by loadCreators during construction and read afterwards by createAccess.
     */
    private final Map<Integer, AccessCreator<A>> creators = new HashMap<>();

    AccessFactory(Class<S> serviceClass)
    {
        this.serviceClass = serviceClass;
        loadCreators();
    }

    @NotNull
    A createAccess(int key)
    {
        // An unknown key throws IllegalArgumentException instead of returning null.
        AccessCreator<A> creator = creators.get(key);
        if(creator == null)
        {
            throw new IllegalArgumentException("No creator registered for key: " + key);
        }
        return creator.createAccess();
    }

    @SuppressWarnings("Convert2streamapi")
    private void loadCreators()
    {
        //noinspection Convert2streamapi
        Iterator<S> iter =
                ServiceProvider.getServiceIterator(serviceClass,
                        () -> ServiceLoader.load(serviceClass, getClass().getClassLoader()));

        // The supplier gives a ServiceLoader bound to this class's own class loader for the
        // provider lookup.
        while(iter.hasNext())
        {
            AccessProviderService service = iter.next();
            Set<Map.Entry<Integer, AccessCreator<A>>> accessCreators = service.getAccessCreators().entrySet();
            for(Map.Entry<Integer, AccessCreator<A>> entry : accessCreators)
            {
                // put returns the previous creator, so a non-null result means the key was already
                // registered; the exception aborts the constructor with the offending provider
                // class and key in the message.
                if(creators.put(entry.getKey(), entry.getValue()) != null)
                {
                    throw new IllegalStateException(
                            String.format("%s tries to register access for key '%s' but was already registered",
                                    service.getClass().getName(), entry.getKey()));
                }
            }
        }
    }
}
