/*
 * Keeps a map from arbitrary keys to mutable lists of objects and offers list-style edits
 * addressed by key. The element-level add and remove calls go through getOrCreateList, so the
 * first edit under an unknown key registers a fresh ArrayList before the change is applied.
 * putList is the only place a list is stored, and it refuses null. The lookups, entrySet and
 * keySet hand out the backing HashMap's live objects, so changes made through them reach the model
 * directly.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data model implementation holding an assignment of Keys to Lists.
 */
public class ListMapDataModel extends AbstractDataModel
{
    /**
     * Never holds a null list, because putList rejects null; a key may still map to an empty list.
     */
    private Map<Object, List<Object>> listMap;
    
    public ListMapDataModel(DataModelGeneratorParameter dataModelGeneratorParameter)
    {
        super(dataModelGeneratorParameter);
        listMap = new HashMap<Object, List<Object>>();
    }

    public int mapSize()
    {
        return listMap.size();
    }
    
    public boolean containsKey(Object key)
    {
        return listMap.containsKey(key);
    }

    /**
     * Scans the lists in turn and stops at the first one whose equals-based contains matches, so
     * the cost grows with the total number of elements across all keys.
     */
    public boolean containsListElement(Object value)
    {
        for (List<?> list : listMap.values())
        {
            if (list.contains(value))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list previously stored under the key, or null if there was none.
     */
    public List putList(Object key, List<Object> value)
    {
        if (value == null)
        {
            throw new NullPointerException("list == null not allowed!");
        }
        return listMap.put(key, value);
    }
    
    public void add(Object key, Object element)
    {
        getOrCreateList(key).add(element);
    }
    
    /**
     * The index must lie between 0 and the list size; for a key with no list yet, only 0 works,
     * after an empty list is created.
     */
    public void add(Object key, int index, Object element)
    {
        getOrCreateList(key).add(index, element);
    }
    
    public void addAll(Object key, Collection elements)
    {
        getOrCreateList(key).addAll(elements);
    }
    
    /**
     * Removes the first element equal to the given one. On a key with no list this still creates
     * and stores an empty list, so the key shows up in keySet afterwards.
     */
    public void remove(Object key, Object element)
    {
        getOrCreateList(key).remove(element);
    }
    
    /**
     * Removes by position, so the index must be within bounds; on a key with no list, an empty
     * list is created first and ArrayList then throws IndexOutOfBoundsException for any index.
     */
    public void remove(Object key, int index)
    {
        getOrCreateList(key).remove(index);
    }

    public List<Object> removeList(Object key)
    {
        return listMap.remove(key);
    }

    public List getList(Object key)
    {
        return listMap.get(key);
    }

    public Set<Map.Entry<Object, List<Object>>> entrySet()
    {
        return listMap.entrySet();
    }
    
    public Set<Object> keySet()
    {
        return listMap.keySet();
    }
    
    /**
     * Two entries print as e.g. "ListMapDataModel@123 [ a=[x], b=[] ]", in HashMap iteration
     * order; an empty map prints only the prefix and hash, with no brackets.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ListMapDataModel@").append(this.hashCode());
        Iterator it = listMap.entrySet().iterator();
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
    
    /**
     * Lazily creates the list, so add, addAll and the remove methods never see null; storing it
     * through putList keeps the non-null check in one place.
     */
    private List<Object> getOrCreateList(Object key)
    {
        List<Object> list = getList(key);
        if (list == null)
        {
            list = new ArrayList<Object>();
            putList(key, list);
        }
        return list;
    }
}
