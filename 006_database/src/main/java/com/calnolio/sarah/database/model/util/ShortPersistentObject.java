/*
 * Wraps a single Short as a SimplePersistentObject; getValue returns the stored Short, possibly
 * null, and _ln_setValue replaces it.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

public class ShortPersistentObject extends SimplePersistentObject implements DefaultObjectGraphMember {
    private Short value;

    public ShortPersistentObject( Short value ){
        this.value = value;
    }

    @Override
    public Object getValue(){
        return this.value;
    }

    /**
     * The cast throws ClassCastException for a value that is not a Short, such as an Integer 5;
     * null passes.
     */
    public void _ln_setValue(Object value){
        this.value = (Short)value;
    }

    public ShortPersistentObject(LogConstructorElement __element) {
        super(__element);
    }

    public ShortPersistentObject(InstanceConstructorElement __element) {
        super(__element);
    }

}
