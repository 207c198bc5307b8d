/*
 * Extends the object data-model generator parameter with a type byte, which has constants for
 * assigned and watched. That byte is part of equality and hashing, so parameters that differ only
 * in type stay distinct.
 */
package com.calnolio.sarah.shared.datamodel.task;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

public class TaskUserIndividualDataModelGeneratorParameter extends ObjectDataModelGeneratorParameter {

    public static final byte TYPE_ASSIGNED = 0x01;

    public static final byte TYPE_WATCHED = 0x02;

    private byte type;

    public <T extends DataModelGenerator> TaskUserIndividualDataModelGeneratorParameter(Class<T> dataModelGeneratorClass, long objectID, byte type) {
        super(dataModelGeneratorClass, objectID);
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TaskUserIndividualDataModelGeneratorParameter that = (TaskUserIndividualDataModelGeneratorParameter) o;

        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the usual 31-multiplier combination; for example, a base hash of 7 with the watched
        // type gives 31 * 7 + 2 = 219.
        result = 31 * result + (int) type;
        return result;
    }
}
