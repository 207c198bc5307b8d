/*
 * Wraps one Double as a persistent object. The value constructor sets the field, while the two
 * element constructors hand off to the superclass and leave it null until _ln_setValue assigns it.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

public class DoublePersistentObject extends SimplePersistentObject implements DefaultObjectGraphMember {
    private Double value;

    public DoublePersistentObject(Double value) {
        this.value = value;
    }

    public DoublePersistentObject(LogConstructorElement _conversion_element) {
        super(_conversion_element);
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void _ln_setValue(Object value) {
        // The cast throws ClassCastException for a non-Double argument, while null is stored as
        // is.
        this.value = (Double) value;
    }

    public DoublePersistentObject(InstanceConstructorElement constr) {
        super(constr);
    }

}
