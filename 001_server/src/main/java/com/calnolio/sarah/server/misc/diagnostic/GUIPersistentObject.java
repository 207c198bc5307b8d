package com.calnolio.sarah.server.misc.diagnostic;

import ln.imdb.persistent.PersistentObject;

/**
 * This class is a simple helper class which wraps a persistent object together with a label
 * built from its LNID and its string form.
 */
public class GUIPersistentObject {
    /**
     * the wrapped persistent object
     */
    private final PersistentObject persistentObject;

    /**
     * the text, which is displayed for the wrapped object
     */
    private final String label;

    /**
     * The label is built once here, so later changes to the object do not show in toString. An
     * object with LNID 42 shows as "42:" followed by its own toString.
     */
    public GUIPersistentObject(PersistentObject persistentObject) {
        this.persistentObject = persistentObject;
        this.label = persistentObject._ln_getLNID() + ":" + persistentObject.toString();
    }

    /**
     * Overwritten toString to return the label
     */
    @Override
    public String toString() {
        return this.label;
    }

    /**
     * @return return the persistent object, which this class is wrapped around
     */
    public PersistentObject getPersistentObject() {
        return this.persistentObject;
    }
}
