/*
 * Wraps a single PersistentObject reference as a SimplePersistentObject; getValue returns it as
 * stored and _ln_setValue replaces it.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

public class PlainPersistentObject extends SimplePersistentObject implements DefaultObjectGraphMember {
    private PersistentObject value;

    public PlainPersistentObject( PersistentObject value ){
        this.value = value;
    }

    @Override
    public Object getValue(){
        return this.value;
    }

    /**
     * The cast throws ClassCastException for a value that is not a PersistentObject; null is
     * accepted.
     */
    public void _ln_setValue(Object value){
    	this.value = (PersistentObject)value;
    }

    public PlainPersistentObject(LogConstructorElement __element) {
        super(__element);
    }

    public PlainPersistentObject(InstanceConstructorElement __element) {
        super(__element);
    }

}
