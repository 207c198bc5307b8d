package com.calnolio.sarah.shared.misc;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

/**
 * Identifies a generator run for one object. Two parameters differ when their object IDs differ,
 * even if the generator class is the same.
 */
public class ObjectDataModelGeneratorParameter extends DataModelGeneratorParameter {
    private final long objectID;

    public <T extends DataModelGenerator> ObjectDataModelGeneratorParameter(Class<T> dataModelGeneratorClass, long objectID) {
        super(dataModelGeneratorClass);
        this.objectID = objectID;
    }

    /**
     * Without a generator class; such a parameter is not server based.
     */
    public ObjectDataModelGeneratorParameter(long objectID) {
        super();
        this.objectID = objectID;
    }

    public long getObjectID() {
        return objectID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ObjectDataModelGeneratorParameter that = (ObjectDataModelGeneratorParameter) o;
        // Parameters without a generator class are compared by their object IDs alone.
        boolean sameGenerator = isServerBasedModel() || that.isServerBasedModel() ? super.equals(o) : true;
        return sameGenerator && objectID == that.objectID;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Long.hashCode(objectID);
    }

    @Override
    public String toString() {
        return super.toString() + "[" + objectID + "]";
    }
}
