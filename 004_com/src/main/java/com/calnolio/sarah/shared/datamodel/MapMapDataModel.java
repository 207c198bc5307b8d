/*
 * Stores a two-level map in which each outer key maps to an inner map of element keys to values.
 * Element edits go through getOrCreateMap, which registers a new inner HashMap the first time a
 * key is touched. putMap rejects null, so no stored inner map is null. entrySet, keySet and getMap
 * return live structures from the model.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Data model implementation holding a two-level Map-assignment.
 */
public class MapMapDataModel<K, V extends Map<K2, V2>, K2, V2> extends AbstractDataModel
{
    private final Map<K, V> maps = new HashMap<K, V>();

    public MapMapDataModel(DataModelGeneratorParameter dataModelGeneratorParameter)
    {
        super(dataModelGeneratorParameter);
    }
    
    public boolean containsKey(K key)
    {
        return maps.containsKey(key);
    }
    
    public Map putMap(K key, V outerMap)
    {
        if (outerMap == null)
        {
            throw new NullPointerException("outerMap == null not allowed!");
        }
        return maps.put(key, outerMap);
    }
    
    public void putElement(K key, K2 elementKey, V2 value)
    {
        getOrCreateMap(key).put(elementKey, value);
    }
    
    /**
     * Also creates an empty inner map when none exists under the key, so removing from an unknown
     * key leaves that key registered; returns the removed value or null.
     */
    public Object removeElement(K key, K2 elementKey)
    {
        return getOrCreateMap(key).remove(elementKey);
    }
    
    public V removeMap(K key)
    {
        return maps.remove(key);
    }
    
    public V getMap(K key)
    {
        return maps.get(key);
    }
    
    public Set<Map.Entry<K, V>> entrySet()
    {
        return maps.entrySet();
    }
    
    public Set<K> keySet()
    {
        return maps.keySet();
    }
    
    /**
     * Same format as the other models: an empty outer map prints only the prefix and hash.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("MapMapDataModel@").append(this.hashCode());
        Iterator it = maps.entrySet().iterator();
        if (it.hasNext()) sb.append(" [ ");
        while (it.hasNext())
        {
            Map.Entry obj = (Map.Entry)it.next();
            sb.append(obj).append(it.hasNext() ? ", " : " ]");
        }
        return sb.toString();
    }
    
    /**
     * Creates a plain HashMap and casts it to V unchecked, so inner maps made here are HashMaps
     * whatever V is declared as; storing through putMap keeps the null check in one place.
     */
    private V getOrCreateMap(K key)
    {
        V map = getMap(key);
        if (map == null)
        {
            map = (V) new HashMap<K2,V2>();
            putMap(key, map);
        }
        return map;
    }
}
