/*
 * Records changes to a SetMapDataModel as queued operations and later applies each one to the
 * model, producing a SetMapDataModelEvent that describes what changed. The public methods only
 * build a SetMapOperation and pass it to addOperation; nothing touches the model until update is
 * called on that operation with the target model. getSingleDataModelEvent then folds a list of the
 * per-operation events into one event that names every key touched.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SetMapDataModelUpdate extends AbstractDataModelUpdate {
    /**
     * Same value, 0, as the action type that the key-set constructor of SetMapDataModelEvent gives
     * the merged event, so it is not an operation code.
     */
    private final static byte NONE = 0; // do not use!
    /**
     * These codes equal the ones in SetMapDataModelEvent, so update can pass actionType straight
     * into the events it creates.
     */
    private static final byte SET_PUT = 50;
    private static final byte SET_REMOVED = 51;
    private final static byte SET_ELEMENT_ADDED = 52;
    private final static byte SET_ELEMENT_REMOVED = 54;
    private final static byte SET_ELEMENT_EDITED = 55;
    
    
    
    public SetMapDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter) {
        super(dataModelGeneratorParameter);
    }


    /**
     * Only the reference is stored; the model receives it when the operation runs, and
     * SetMapDataModel.putSet throws NullPointerException at that point if it is null.
     */
    public void putSet(Object key, Set<?> set){
        SetMapOperation operation = new SetMapOperation();
        operation.actionType = SET_PUT;
        operation.key = key;
        operation.set = set;
        addOperation(operation);
    }

    public void removeSet(Object key){
        SetMapOperation operation = new SetMapOperation();
        operation.actionType = SET_REMOVED;
        operation.key = key;
        addOperation(operation);
    }
    
    /**
     * Applied through SetMapDataModel.add, which creates an empty set for a key that has none yet.
     */
    public void add(Object key, IdentifiableView value){
        SetMapOperation operation = new SetMapOperation();
        operation.actionType = SET_ELEMENT_ADDED;
        operation.key = key;
        operation.view = value;
        addOperation(operation);	
    }
    
    /**
     * The view only needs the right object id: update looks up the instance held in the model and
     * removes that one.
     */
    public void remove(Object key, IdentifiableView value){
        SetMapOperation operation = new SetMapOperation();
        operation.actionType = SET_ELEMENT_REMOVED;
        operation.key = key;
        operation.view = value;
        addOperation(operation);	
    }
    
    /**
     * value carries the new field values; update merges them into the instance already in the set
     * with the same object id.
     */
    public void edit(Object key, IdentifiableView value){
    	SetMapOperation operation = new SetMapOperation();
        operation.actionType = SET_ELEMENT_EDITED;
        operation.key = key;
        operation.view = value;
        addOperation(operation);
    }

	@Override
	protected DataModelEvent getSingleDataModelEvent(List<DataModelEvent> components) {
		// Duplicate keys collapse, so three events on key 7 and one on key 9 yield the key set {7,
		// 9}. Every component must be a SetMapDataModelEvent or the cast fails.
		Set<Object> keySet = new HashSet<Object> ();
		for (DataModelEvent dme : components) {
			SetMapDataModelEvent setDme = (SetMapDataModelEvent) dme;
			Object key = setDme.getKey();
			keySet.add(key);
		}
		return new SetMapDataModelEvent(getDataModelKey(), keySet);
	}
   	
    /**
     * One queued change; key and actionType are set for every action, while set is used only by
     * SET_PUT and view only by the element actions.
     */
    private class SetMapOperation implements UpdateOperation{
        private byte actionType;
        private Set<?> set;
        private Object key; 
        private IdentifiableView view;
       
        
        private void mergeView(IdentifiableView oldView, IdentifiableView newView) {
            oldView.updateBy(newView);
        }
       
        @SuppressWarnings("unchecked")
		@Override
		public DataModelEvent update(DataModel dataModel) {
            // The local key is the model's generator parameter, used to build events, while
            // this.key is the map key inside the model.
            SetMapDataModel setMapDataModel = (SetMapDataModel) dataModel;
            DataModelGeneratorParameter key = getDataModelKey();
            switch (actionType) {
            case SET_PUT:
            	setMapDataModel.putSet(this.key, set);
                return new SetMapDataModelEvent(key, actionType, this.key, set);
                
            case SET_REMOVED:
                setMapDataModel.removeSet(this.key);
                return new SetMapDataModelEvent(key, actionType, this.key, null);
                
            case SET_ELEMENT_ADDED:
                setMapDataModel.add(this.key, view);
                return new SetMapDataModelEvent(key, actionType, this.key, view);
                
            case SET_ELEMENT_REMOVED:
            	Set<? extends IdentifiableView> setRem = (Set<? extends IdentifiableView>) setMapDataModel.getSet(this.key);
                IdentifiableView instanceToRem = null;
                
                // Searching by object id instead of calling remove(view) finds the stored
                // instance, so the object removed is the one the event reports.
                for (IdentifiableView v : setRem) {  // get correct instance to remove to keep reference
                	if (v.getObjectID() == view.getObjectID()) {
                		instanceToRem = v;
                		break;
                	}
                }
                
                ((Set<IdentifiableView>) setMapDataModel.getSet(this.key)).remove(instanceToRem);
                return new SetMapDataModelEvent(key, actionType, this.key, instanceToRem);
            
            case SET_ELEMENT_EDITED:
            	
            	Set<? extends IdentifiableView> set = (Set<? extends IdentifiableView>) setMapDataModel.getSet(this.key);
            	
                IdentifiableView savedInstance = null;
                    // Same object-id search as for removal; the model keeps its own instance and
                    // only its fields change, so references to it held elsewhere see the update.
                    for (IdentifiableView v : set) {
                    	if (v.getObjectID() == view.getObjectID()) {
                    		savedInstance = v;
                    		break;
                    	}
                    }
                
                // Checked only when assertions are enabled.
                assert savedInstance != null;
                mergeView(savedInstance, view);
                return new SetMapDataModelEvent(key, actionType, this.key, savedInstance);   
            	
            // Reached for NONE or any code not handled above.
            default:
                throw new IllegalArgumentException("wrong actionType = " + actionType);
            }
        }
    }
}
