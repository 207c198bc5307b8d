package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The SetMapDataModel represents an unordered Set of Data identified by an
 * Object key.<br><br>
 * A SetMapDataModel is the wrapper class for Map<Object, Set<IdentifiableView>>
 * It allows changes to the data to be detected and recorded by the middleware
 * and thus, if required, forwarded to the client or clients.<br><br>
 * These are some possible use cases of a SetMapDataModel: <br>
 * 1. A SetMapDataModel{Long:Student} represents a map of students enrolled in a certain class,
 * "Student" data key being ommitted for the purposes of this example<br>
 * 2. A SetMapDataModel{Long:Course} represents a map of the courses a certain student
 * is enrolled in, "Course" data key being ommitted for the purposes of this example<br>
 * 
 */
public class SetMapDataModel extends AbstractDataModel {

    /**
     * Each key maps to the set stored by putSet. Values are never null, because putSet rejects
     * null, so a null from get means the key is absent.
     */
    private Map<Object,Set<?>> sets;

    public SetMapDataModel(DataModelGeneratorParameter dataModelGeneratorParameter) {
        super(dataModelGeneratorParameter);
        this.sets = new HashMap<Object,Set<?>>();
    }

   
    /**
     * Counts keys, not the elements inside the sets.
     */
    public int mapSize() {
        return this.sets.size();
    }

    /**
     * Requests whether the wrapped Map contains this key
     * 
     * @param  key   The Object key in question
     * @return  Whether or not the key is contained
     */
    public boolean containsKey(Object key) {
        return this.sets.containsKey(key);
    }

    /**
     * Requests whether any of the sets contain the given element, 
     * search through all the Sets.
     */
    @SuppressWarnings("unchecked")
    public boolean containsSetElement(Object element) {
    	// Scans every set in turn and stops at the first set that holds the element, so the cost
    	// grows with the total number of elements.
    	Collection<Set<?>> setCollection = sets.values();
    	for (Set<?> set : setCollection) {
    		Collection<Object> type = null;
    		type = (Collection<Object>) set;
    		if (type.contains(element)) {
    			return true;
    		}
    		
    	}
    	return false;
    }
    
    /**
     * Replaces a Set in the map with a new value. Returns the replaced Set.
     * @param key of the Map entry
     * @param set new Set for the Map entry
     * @return old Set
     */
    public Set<?> putSet(Object key, Set<?> set) {
        // Rejecting null keeps the rule that a stored set is never null, which getSet and
        // getOrCreateSet rely on.
        if (set == null) {
            throw new NullPointerException("set == null not allowed!");
        }
        return this.sets.put(key, set);
    }

    /**
     * Adds a value into a wrapped Map. <strong>Important:</strong> The
     * IdentifiableView to be added should always be a <strong>fully
     * initialised View representation</strong>,
     * without any fields marked as "synchronise only when". 
     * 
     * @param value Fully initialised View to be added to the wrapped Map
     * 
     * @return whether this Set has been modified 
     */
    @SuppressWarnings("rawtypes")
	public boolean add(Object key, IdentifiableView value) {
    	// A missing key first gets a new empty HashSet. The return value is false when an equal
    	// element is already present.
    	Set set = this.getOrCreateSet(key);
        return set.add(value);
    }

    @SuppressWarnings("rawtypes")
	public boolean addAll(Object key, Collection values) {
    	Set set = this.getOrCreateSet(key);
        return set.addAll(values);
    }
    
    /**
     * Removes a value from the Set stored at the given key. A missing Set is
     * created first.
     * 
     * @param value the element to be removed
     * 
     * @return whether this Set has been modified 
     */
    @SuppressWarnings("rawtypes")
	public boolean remove(Object key, Object value) {
       // Removing from a missing key still leaves an empty set under that key, so mapSize grows by
       // one.
       return getOrCreateSet(key).remove(value);
    }

    public Set<?> removeSet(Object key) {
        return this.sets.remove(key);
    }
    
    public Set<?> getSet(Object key) {
    	return sets.get(key);
    }

    /**
     * This is the live entry view of the HashMap, so changes made through it write through to the
     * model.
     */
    public Set<Map.Entry<Object, Set<?>>> entrySet() {
        return this.sets.entrySet();
    }

    public Set<Object> keySet() {
        return this.sets.keySet();
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SetMapDataModel@").append(hashCode());
                // Example: "SetMapDataModel@42 [ a=[x, y], b=[] ]". An empty map prints only the
                // prefix, with no brackets.
                Iterator<Map.Entry<Object, Set<?>>> it = sets.entrySet().iterator();
        if (it.hasNext()) {
            b.append(" [ ");
        }
        while (it.hasNext()) {
            Map.Entry<Object, Set<?>> e = it.next();
            b.append(e);
            b.append(it.hasNext() ? ", " : " ]");
        }
        return b.toString();
    }
    
    /**
     * Goes through putSet, so the new set follows the same non-null rule as one supplied by a
     * caller.
     */
    private Set<?> getOrCreateSet(Object key) {
    	Set<?> set = getSet(key);
        if (set == null) {
            set = new HashSet<Object>();
            putSet(key, set);
        }
        return set;
    }
}
