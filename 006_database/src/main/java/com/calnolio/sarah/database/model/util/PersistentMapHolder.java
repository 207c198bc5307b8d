/*
 * Gives subclasses one persistent map field at index 0 and exposes it to the database through the
 * _ln_ methods, under a name each subclass chooses. The name is kept per instance and is not one
 * of the _ln_ fields, so every constructor must receive it.
 */
package com.calnolio.sarah.database.model.util;

import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

/**
 * Base of the persistent objects whose one persistent field (index 0, under the given name) is a
 * persistent map.
 */
public abstract class PersistentMapHolder<K, V> extends DefaultPersistentObject implements DefaultObjectGraphMember {

    private final String fieldName;

    protected PersistentMap<K, V> map;

    protected PersistentMapHolder(String fieldName) {
        this.fieldName = fieldName;
        // Only this constructor creates a map; the two element constructors leave map null until
        // _ln_setFieldValue(0, ...) assigns it.
        map = new PersistentHashMap<>();
    }

    protected PersistentMapHolder(String fieldName, LogConstructorElement element) {
        super(element);
        this.fieldName = fieldName;
    }

    protected PersistentMapHolder(String fieldName, InstanceConstructorElement element) {
        super(element);
        this.fieldName = fieldName;
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Any index but 0 throws IllegalStateException, here and in the other _ln_ methods.
        if (index == 0) {
            return map;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void _ln_setFieldValue(int index, Object value) {
        if (index == 0) {
            // Unchecked cast: the value must be a persistent map with the subclass's key and value
            // types.
            map = (PersistentMap<K, V>) value;
            return;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        return 1;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index == 0) {
            return fieldName;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index == 0) {
            return false;
        }
        throw new IllegalStateException("wrong index: " + index);
    }
}
