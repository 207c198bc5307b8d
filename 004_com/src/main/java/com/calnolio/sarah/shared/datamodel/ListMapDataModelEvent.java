/*
 * Carries one change to a list map model to listeners: an action code from the constants below,
 * the key concerned, and a payload kept in the inherited value field. The constructor used decides
 * what value holds: a whole list, a single element with its index, or a set of keys for a merged
 * event with action code 0. The typed getters only cast value, so a caller must use the getter
 * that matches how the event was built.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.List;
import java.util.Set;

/**
 * Data model event for changes to a ListMap data model.
 */
public class ListMapDataModelEvent extends DataModelEvent
{
    /**
     * These byte values match the operation codes in ListMapDataModelUpdate, and 52 is not
     * defined. The trailing comments name the payload, then in parentheses the extra fields that
     * are set.
     */
    public final static byte LIST_PUT              = 50;   // List(Key)
    public final static byte LIST_REMOVED          = 51;   // null(Key)
    public final static byte LIST_ELEMENT_INSERTED = 53;   // IdentifiableView(Key,Index)
    public final static byte LIST_ELEMENT_REMOVED  = 54;   // IdentifiableView(Key,Index)
    public final static byte LIST_ELEMENT_EDITED   = 55;   // IdentifiableView(Key,Index)
    public final static byte LIST_ELEMENT_SORTED   = 56;   // null(Key)
    
    private List list;
    private Object key;
    /**
     * Stays 0 for list events and key-set events.
     */
    private int index;

    public ListMapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter,
            byte actionType, Object key, List list)
    {
        super(dataModelGeneratorParameter, actionType, list);
        this.key = key;
        this.list = list;
    }
    
    public ListMapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter,
            byte actionType, Object key, int index, Object element)
    {
        super(dataModelGeneratorParameter, actionType, element);
        this.key = key;
        this.index = index;
    }
    
    /**
     * Merged-event form with action code 0 and no key; value is the set of keys touched.
     */
    public ListMapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter,
                                 Set keySet)
    {
        super(dataModelGeneratorParameter, (byte) 0, keySet);
    }
    
    public Object getElement()
    {
        return value;
    }
    
    /**
     * A single-element payload that is not a List makes this cast throw ClassCastException.
     */
    public List getList()
    {
        return (List) value;
    }
    
    public Set getKeySet()
    {
        return (Set) value;
    }
    
    public Object getKey()
    {
        return key;
    }
    
    public int getIndex()
    {
        return index;
    }
}
