package com.calnolio.sarah.database.model.attribute;

/**
 * An Interface to identifiables that reference an Attributable object.
 * 
 */
public interface ReferenceAttributable {

    /**
     * Returns the referenced Attributable object.
     * 
     * @return The Attributable referenced by this ReferenceAttributable object.
     */
    public Attributable getAttributable();

}
