/*
 * Wraps a HashMap as a generic key-value data model with plain map operations. Most methods pass
 * straight through to the map, so entrySet and values return live views that write through to it.
 * getMap instead returns a shallow copy, which can be changed without affecting the model.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapDataModel<K,V> extends AbstractDataModel
{

    private Map<K,V> storage;

    public MapDataModel(DataModelGeneratorParameter dataModelGeneratorParameter)
    {
        super(dataModelGeneratorParameter);
        storage = new HashMap<K, V>();
    }

    public int size()
    {
        return storage.size();
    }

    public boolean containsKey(K data)
    {
        return storage.containsKey(data);
    }

    public boolean containsValue(V data)
    {
        return storage.containsValue(data);
    }

    /**
     * Returns the previous value, or null when none existed or the stored value was null; HashMap
     * allows null keys and values.
     */
    public V put(K key, V value)
    {
        return storage.put(key, value);
    }
    
    public void putAll(Map<K,V> map)
    {
        storage.putAll(map);
    }

    public V remove(K data)
    {
        return storage.remove(data);
    }

    public V get(K data)
    {
        return storage.get(data);
    }

    public Set<Map.Entry<K, V>> entrySet()
    {
        return storage.entrySet();
    }
    
    public Collection<V> values()
    {
        return storage.values();
    }
    
    /**
     * Builds a new map on each call, but the values themselves are shared with the model.
     */
    public Map<K,V> getMap()
    {
        return new HashMap<K,V>(storage);
    }
    
    /**
     * Same format as ListMapDataModel: an empty map prints only "MapDataModel@" and the hash.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("MapDataModel@").append(this.hashCode());
        Iterator it = storage.entrySet().iterator();
        if (it.hasNext())
        {
            sb.append(" [ ");
        }
        while (it.hasNext())
        {
            Map.Entry obj = (Map.Entry) it.next();
            sb.append(obj).append(it.hasNext() ? ", " : " ]");
        }
        return sb.toString();
    }
}
