/*
 * Reports one change to a two-level map model. The three constructors fill the inherited value
 * differently: a whole inner map with its outer key, a single element with outer and inner keys,
 * or a set of outer keys with action code 0 for a merged event. The getters only cast value, so
 * the one used must fit how the event was built.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.Map;
import java.util.Set;

/**
 * Data model event for changes to a MapMap data model.
 */
public class MapMapDataModelEvent extends DataModelEvent
{
    /**
     * These values overlap ListMapDataModelEvent's codes, so the event class, not the code, tells
     * which kind of model changed; 53 is not defined.
     */
    public final static byte MAP_PUT              = 50;
    public final static byte MAP_REMOVED          = 51;
    public final static byte MAP_ELEMENT_ADDED    = 52;
    public final static byte MAP_ELEMENT_REMOVED  = 54;
    public final static byte MAP_ELEMENT_EDITED   = 55;
    
    private Object key;
    /**
     * Set only by the element constructor; it stays null for map events and key-set events.
     */
    private Object innerKey;

    public MapMapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter,
            byte actionType, Object key, Map map)
    {
        super(dataModelGeneratorParameter, actionType, map);
        this.key = key;
    }
    
    public MapMapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter,
            byte actionType, Object key, Object innerKey, Object value)
    {
        super(dataModelGeneratorParameter, actionType, value);
        this.key = key;
        this.innerKey = innerKey;
    }
    
    /**
     * Merged-event form: key and innerKey both stay null.
     */
    public MapMapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter,
                                Set keySet)
    {
        super(dataModelGeneratorParameter, (byte) 0, keySet);
    }
    
    public Object getElement()
    {
        return value;
    }
    
    /**
     * An element or key-set payload that is not a Map makes this cast throw ClassCastException.
     */
    public Map getMap()
    {
        return (Map) value;
    }
    
    public Set getKeySet()
    {
        return (Set) value;
    }
    
    public Object getKey()
    {
        return key;
    }
    
    public Object getInnerKey()
    {
        return innerKey;
    }
}
