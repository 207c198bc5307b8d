/*
 * Wraps a single String as a SimplePersistentObject; getValue returns the stored String, possibly
 * null, and _ln_setValue replaces it.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

public class StringPersistentObject extends SimplePersistentObject implements DefaultObjectGraphMember {
    private String value;

    public StringPersistentObject( String value ){
        this.value = value;
    }

    @Override
    public Object getValue(){
        return this.value;
    }

    /**
     * The cast throws ClassCastException for a value that is not a String, such as an Integer 5;
     * null passes.
     */
    public void _ln_setValue(Object value){
        this.value = (String)value;
    }

    public StringPersistentObject(LogConstructorElement __element) {
        super(__element);
    }

    public StringPersistentObject(InstanceConstructorElement __element) {
        super(__element);
    }

}
