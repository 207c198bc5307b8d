package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.io.Serializable;

/**
 * A DataModel is a model of some sort of data that may change over time. It can be updated by means of {@link DataModelUpdate}s.
 *
 */
public interface DataModel extends Serializable {

    /**
     * return Parameter used to update DataModel
     */
    DataModelGeneratorParameter getDataModelGeneratorParameter();

    /**
     * Runs one operation against this model and returns the event it produced.
     */
    DataModelEvent executeUpdateOperation(AbstractDataModelUpdate.UpdateOperation operation);

    /**
     * Hook for a model to react once updates have been processed.
     */
    void onDataModelUpdatesProcessed();
}
