package com.calnolio.sarah.server.model.xml;

import java.util.HashMap;
import java.util.Map;

public class TransientCache {

    /**
     * Not synchronized. HashMap accepts a null key and null values.
     */
    private Map<Object, Object> properties = new HashMap<>();

    /**
     * Store reference to a property, with an {@link Object} as key.
     */
    public void putProperty(final Object key, final Object value) {
        properties.put(key, value);
    }

    /**
     * @return Cached property
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(final Object key) {
        // The cast is unchecked, so a wrong T fails at the caller's use, not here. Returns null
        // for a missing key and for a stored null alike.
        return (T) properties.get(key);
    }

    /**
     * @return whether the key is associated to a property
     */
    public boolean containsPeroperty(final Object key) {
        // Tells a key mapped to null apart from an absent key, which getProperty cannot.
        return properties.containsKey(key);
    }

    /**
     * Removes the property associated with key and returns the associated
     * value.
     */
    @SuppressWarnings("unchecked")
    public <T> T removeProperty(final Object key) {
        return (T) properties.remove(key);
    }
}
