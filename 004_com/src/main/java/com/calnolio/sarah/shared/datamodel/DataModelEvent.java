/*
 * Event carrying the generator parameter of the model that produced it, a byte action code and an
 * optional value. The constructor is protected, so events are created through subclasses.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import org.jetbrains.annotations.Nullable;

/**
 * Identifies the source {@link DataModel} and contains a value of arbitrary type.
 *
 */
public class DataModelEvent {

    /**
     * The only action code defined here.
     */
    public static final byte TOTAL_REFRESH = 0;

    /**
     * @serial
     */
    protected DataModelGeneratorParameter dataModelGeneratorParameter;
    /**
     * @serial
     */
    protected byte actionType;
    /**
     * Unlike the other fields, it has no serial tag. It may be null, as the constructor allows.
     */
    protected Object value;

    protected DataModelEvent(DataModelGeneratorParameter dataModelKey, byte actionType, @Nullable Object value) {
        this.dataModelGeneratorParameter = dataModelKey;
        this.actionType = actionType;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public byte getActionType() {
        return actionType;
    }

    public DataModelGeneratorParameter getDataModelGeneratorParameter() {
        return dataModelGeneratorParameter;
    }
}
