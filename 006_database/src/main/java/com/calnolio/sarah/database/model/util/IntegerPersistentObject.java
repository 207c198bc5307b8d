/*
 * Persists a single Integer, null allowed, as a simple persistent object of the in-memory
 * database.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

/**
 * Wraps one Integer value, which may be null.
 */
public class IntegerPersistentObject extends SimplePersistentObject implements DefaultObjectGraphMember {
    private Integer value;

    public IntegerPersistentObject( Integer value ){
        this.value = value;
    }

    @Override
    public Object getValue(){
        return this.value;
    }

    public void _ln_setValue(Object value){
        // The cast throws ClassCastException for anything but an Integer; null is stored as null.
        this.value = (Integer)value;
    }

    /**
     * Leaves the value null until _ln_setValue assigns it.
     */
    public IntegerPersistentObject(LogConstructorElement __element) {
        super(__element);
    }

    public IntegerPersistentObject(InstanceConstructorElement __element) {
        super(__element);
    }

}
