/*
 * Persists a single Long, null allowed, as a simple persistent object of the in-memory database.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

/**
 * Wraps one Long value, which may be null.
 */
public class LongPersistentObject extends SimplePersistentObject implements DefaultObjectGraphMember {
    private Long value;

    public LongPersistentObject( Long value ){
        this.value = value;
    }

    @Override
    public Object getValue(){
        return this.value;
    }

    public void _ln_setValue(Object value){
        // The cast throws ClassCastException for anything but a Long; null is stored as null.
        this.value = (Long)value;
    }

    /**
     * Leaves the value null until _ln_setValue assigns it.
     */
    public LongPersistentObject(LogConstructorElement __element) {
        super(__element);
    }

    public LongPersistentObject(InstanceConstructorElement __element) {
        super(__element);
    }

}
