/*
 * Wraps one Data value as a persistent object. The value constructor sets the field, while the two
 * element constructors hand off to the superclass and leave it null until _ln_setValue assigns it.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

public class DataPersistentObject extends SimplePersistentObject implements DefaultObjectGraphMember {
    private Data value;

    public DataPersistentObject(Data value) {
        this.value = value;
    }

    public DataPersistentObject(LogConstructorElement _conversion_element) {
        super(_conversion_element);
    }

    @Override
    public Data getValue() {
        return value;
    }

    public void _ln_setValue(Object value) {
        this.value = (Data) value;
    }

    public DataPersistentObject(InstanceConstructorElement constr) {
        super(constr);
    }

}
