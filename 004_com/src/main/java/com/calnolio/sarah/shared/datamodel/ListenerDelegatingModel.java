package com.calnolio.sarah.shared.datamodel;

/**
 * A DataModel extension that can handle DataModelListeners being attached and 
 * removed by performing updates to the model.
 */
public interface ListenerDelegatingModel extends DataModel
{
    /**
     * Handles the addition of a DataModelListener. 
     * 
     * @param listener  The listener that is being attached
     */
    public void handleAddDataModelListener(DataModelListener listener);
    
    /**
     * Handles the removal of a DataModelListener.
     * 
     * @param listener  The listener being removed
     */
    public void handleRemoveDataModelListener(DataModelListener listener);
}
