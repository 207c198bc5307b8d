package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.Set;

/**
 * Data Model event that indicates a change to a SetMapDataModel, caused by
 * an update operation.
 *
 */
public class SetMapDataModelEvent extends DataModelEvent {

    /**
     * The action was a add/modification of a set. Set is provided as value.
     */
    public final static byte SET_PUT = 50;

    /**
     * The action was a removal of a set. No value is provided.
     */
    public final static byte SET_REMOVED = 51;

    /**
     * The action was an addition of an element to a Set. The added element is
     * provided as value.
     */
    public final static byte SET_ELEMENT_ADDED = 52;


    /**
     * The action was the removal of a element to a Set. The removed element is
     * provided as value.
     */
    public final static byte SET_ELEMENT_REMOVED = 54;

    /**
     * The action was the edition of a element to a Set. The edited element is
     * provided as value.
     */
    public final static byte SET_ELEMENT_EDITED = 55;


    private Object key;
    
    /**
     * Only the Set constructor assigns this field. getSet reads value instead.
     */
    private Set<?> set;

    /**
     * For SET_PUT and SET_REMOVED
     * Constructor
     *
     * @param dataModelGeneratorParameter ISeeYou that is handled by the a
     * DataModelListenerProvider
     * @param actionType The action taken on the model at that key, for the
     * changed value
     * @param set The set value of changed entry, or <code>null</code> if
     * the set was removed.
     */
    public SetMapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter, byte actionType, Object key, Set<?> set) {
        // The set is also passed as the value, so getSet and getElement both return it. A bare
        // null as the last argument selects this constructor, because Set is more specific than
        // Object.
        super(dataModelGeneratorParameter, actionType, set);
        this.key = key;
        this.set = set;
    }

    /**
     * Constructor
     *
     * @param dataModelGeneratorParameter ISeeYou that is handled by the a
     * DataModelListenerProvider
     * @param actionType The action taken on the model at that key, for the
     * changed value
     * @param key which the set is added to
     * @param element The set element which has been added or removed, or <code>null</code> if
     * the set was removed.
     */
    public SetMapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter, byte actionType, Object key, Object element) {
        // This constructor leaves the set field null.
        super(dataModelGeneratorParameter, actionType, element);
        this.key = key;
    }



     /**
     * For a change of the key set
     * @param keySet the changed keys
     */
    public SetMapDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter, Set<?> keySet){
        // Uses action type 0 and no key. This is the combined event built from a batch of set-map
        // operations.
        super(dataModelGeneratorParameter, (byte)0, keySet);
    }



    /**
     * @return Set element (which has been added or removed)  */
    public Object getElement() {
        // Returns whatever value holds, so for SET_PUT it is the set itself.
        return value;
    }
    
    /**
     * @return Set (of EntrySet)  */
    public Set<?> getSet() {
        // Throws ClassCastException when value is not a Set, for example in element events.
        return (Set<?>) value;
    }
    
    /**
     * @return KeySet of SetMap */
    public Set<?> getKeySet() {
        // Same value as getSet. This is meaningful only for the key-set event.
        return(Set<?>) value;
    }

    /**
     * @return the key of the changed set */
    public Object getKey() {
        return key;
    }

    
}
