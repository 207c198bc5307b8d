/*
 * Queues put, edit and remove requests for a map model as operations. When the inherited machinery
 * applies them, each one changes the model and returns one event. Operation codes equal the
 * MapDataModelEvent constants, and a merged event is a bare code-0 event with no key or value.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.Updatable;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.List;

public class MapDataModelUpdate extends AbstractDataModelUpdate
{
    /**
     * Used only for the merged event, never as an operation type.
     */
    private final static byte OP_NONE   = 0;
    private final static byte OP_PUT    = 30;
    private final static byte OP_REMOVE = 31;
    private final static byte OP_EDIT   = 32;

    public MapDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter)
    {
        super(dataModelGeneratorParameter);
    }

    public void put(Object key, Object value)
    {
        MapUpdateOperation update = new MapUpdateOperation();
        update.type = OP_PUT;
        update.key = key;
        update.value = value;
        addOperation(update);
    }
    
    /**
     * Edit merges the new value into the stored object instead of replacing it, so the key must
     * already map to an Updatable.
     */
    public void edit(Object key, Updatable value)
    {
        MapUpdateOperation update = new MapUpdateOperation();
        update.type = OP_EDIT;
        update.key = key;
        update.value = value;
        addOperation(update);
    }
    
    public void remove(Object key)
    {
        MapUpdateOperation update = new MapUpdateOperation();
        update.type = OP_REMOVE;
        update.key = key;
        addOperation(update);
    }

    /**
     * Takes the model identifier from the first event, so the list must not be empty; the result
     * tells listeners that something changed, but not which keys.
     */
    @Override
    protected DataModelEvent getSingleDataModelEvent(List eventList)
    {
        DataModelEvent event = (DataModelEvent)eventList.get(0);
        return new MapDataModelEvent(event.getDataModelGeneratorParameter(), OP_NONE, null, null);
    }
    
    private class MapUpdateOperation implements AbstractDataModelUpdate.UpdateOperation
    {
        private byte type;
        private Object key;
        private Object value;

        public DataModelEvent update(DataModel dataModel)
        {
            MapDataModel dm = (MapDataModel)dataModel;
            
            DataModelGeneratorParameter key = getDataModelKey();
            
            switch (type)
            {
                case OP_PUT:
                    dm.put(this.key, value);
                    return new MapDataModelEvent(key, type, this.key, value);
                    
                case OP_REMOVE:
                    // The event value is null for a removal.
                    dm.remove(this.key);
                    return new MapDataModelEvent(key, type, this.key, null);
                    
                case OP_EDIT:
                    // Unlike put, the event carries the stored item after the update rather than
                    // the incoming value.
                    Updatable item = (Updatable)dm.get(this.key);
                    item.updateBy((Updatable) value);
                    return new MapDataModelEvent(key, type, this.key, item);
                    
                default:
                    throw new IllegalArgumentException("wrong actionType = " + type);
            }
        }
    }
}
