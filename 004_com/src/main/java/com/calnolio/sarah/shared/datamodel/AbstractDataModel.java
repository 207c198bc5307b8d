/*
 * Base data model keyed by its generator parameter. It applies an update operation by passing
 * itself to that operation, so the change logic lives in the operation and the operation returns
 * the resulting event.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

abstract public class AbstractDataModel implements DataModel {

    /**
     * @serial
     */
    protected DataModelGeneratorParameter dataModelGeneratorParameter;

    public AbstractDataModel(DataModelGeneratorParameter dataModelGeneratorParameter) {
        this.dataModelGeneratorParameter = dataModelGeneratorParameter;
    }

    /**
     * Double dispatch: the operation receives this model and decides what to change. Subclasses
     * that need extra work around each operation override this method.
     */
    public DataModelEvent executeUpdateOperation(AbstractDataModelUpdate.UpdateOperation operation) {
        return operation.update(this);
    }

    public void onDataModelUpdatesProcessed() {
        // nothing
    }

    /**
     *
     * @return Parameter used to update DataModel
     */
    public DataModelGeneratorParameter getDataModelGeneratorParameter() {
        return dataModelGeneratorParameter;
    }
}
