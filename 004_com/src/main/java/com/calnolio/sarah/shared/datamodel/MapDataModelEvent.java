/*
 * Reports one change to a map model: the action code, the map key, and the new value (or null) in
 * the inherited value field.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

public class MapDataModelEvent extends DataModelEvent
{
    /**
     * Codes match MapDataModelUpdate's operations; a merged event uses 0 with a null key and
     * value.
     */
    public final static byte ENTRY_PUT     = 30; // Object(Key)
    public final static byte ENTRY_REMOVED = 31; // null(Key)
    public final static byte ENTRY_EDIT    = 32; // Object(Key)
    
    private Object key;

    public MapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter, 
            byte actionType, Object key, Object value)
    {
        super(dataModelGeneratorParameter, actionType, value);
        this.key = key;
    }
    
    public Object getKey()
    {
        return key;
    }
}
