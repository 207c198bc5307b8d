/*
 * Wraps one Byte as a persistent object. The value constructor sets the field, while the two
 * element constructors hand off to the superclass and leave it null until _ln_setValue assigns it.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

public class BytePersistentObject extends SimplePersistentObject implements DefaultObjectGraphMember {
    private Byte value;

    public BytePersistentObject(Byte value) {
        this.value = value;
    }

    public BytePersistentObject(LogConstructorElement _conversion_element) {
        super(_conversion_element);
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void _ln_setValue(Object value) {
        // The cast throws ClassCastException for a non-Byte argument, while null is stored as is.
        this.value = (Byte) value;
    }

    public BytePersistentObject(InstanceConstructorElement constr) {
        super(constr);
    }

}
