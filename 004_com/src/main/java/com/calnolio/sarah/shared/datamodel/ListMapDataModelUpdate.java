/*
 * Records edits to a list map model as queued operations and applies them later, turning each one
 * into a listener event. Each public method only builds a ListMapUpdateOperation with a type code,
 * the key and the needed arguments, then hands it to addOperation. The model is touched only when
 * the inherited machinery calls update on each operation with the target model. When events must
 * be merged, getSingleDataModelEvent collapses them into one event carrying the set of affected
 * keys. The operation codes equal the event action codes, so update passes type straight through
 * as the event's action.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DataModelUpdate for a ListMapDataModel.
 */
public class ListMapDataModelUpdate extends AbstractDataModelUpdate
{
    /**
     * Same byte values as the ListMapDataModelEvent constants; changing one side alone would make
     * listeners misread actions.
     */
    private final static byte OP_PUT_LIST        = 50;
    private final static byte OP_REMOVE_LIST     = 51;
    private final static byte OP_INSERT_ELEMENT  = 53;
    private final static byte OP_REMOVE_ELEMENT  = 54;
    private final static byte OP_EDIT_ELEMENT    = 55;
    private final static byte OP_SORT_LIST       = 56;

    public ListMapDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter)
    {
        super(dataModelGeneratorParameter);
    }
    
    /**
     * The list reference itself is recorded, and ListMapDataModel.putList stores that same
     * reference, so changes made to it before or after applying show up in the model.
     */
    public void putList(Object key, List list)
    {
        ListMapUpdateOperation update = new ListMapUpdateOperation();
        update.type = OP_PUT_LIST;
        update.key = key;
        update.list = list;
        addOperation(update);
    }
    
    public void removeList(Object key)
    {
        ListMapUpdateOperation update = new ListMapUpdateOperation();
        update.type = OP_REMOVE_LIST;
        update.key = key;
        addOperation(update);
    }
    
    public void remove(Object key, int index)
    {
        ListMapUpdateOperation update = new ListMapUpdateOperation();
        update.type = OP_REMOVE_ELEMENT;
        update.key = key;
        update.index = index;
        addOperation(update);
    }
    
    public void insert(Object key, int index, IdentifiableView element)
    {
        ListMapUpdateOperation update = new ListMapUpdateOperation();
        update.type = OP_INSERT_ELEMENT;
        update.key = key;
        update.view = element;
        update.index = index;
        addOperation(update);
    }
    
    public void edit(Object key, int index, IdentifiableView element)
    {
        ListMapUpdateOperation update = new ListMapUpdateOperation();
        update.type = OP_EDIT_ELEMENT;
        update.key = key;
        update.view = element;
        update.index = index;
        addOperation(update);
    }
    
    /**
     * Copies the views now, so later changes to the caller's list do not alter what the sort
     * installs.
     */
    public void sort(Object key, List<? extends IdentifiableView> list)
    {
        ListMapUpdateOperation update = new ListMapUpdateOperation();
        update.type = OP_SORT_LIST;
        update.key = key;
        update.views = new ArrayList<IdentifiableView>(list);
        addOperation(update);
    }
    
    /**
     * Builds one event whose value is the distinct keys of all given events; for example, events
     * for keys A, B and A give {A, B}. The cast assumes every entry is a ListMapDataModelEvent.
     */
    @Override
    protected DataModelEvent getSingleDataModelEvent(List events)
    {
        Set keySet = new HashSet();
        for (ListMapDataModelEvent event : (List<ListMapDataModelEvent>)events)
        {
            keySet.add(event.getKey());
        }
        return new ListMapDataModelEvent(getDataModelKey(), keySet);
    }
    
    /**
     * One queued edit; only the fields its type needs are filled, and the rest stay null or 0.
     */
    private class ListMapUpdateOperation implements AbstractDataModelUpdate.UpdateOperation
    {
        private byte type;
        private Object key;
        private List list;
        private IdentifiableView view;
        private List<IdentifiableView> views;
        private int index;
        
        public DataModelEvent update(DataModel dataModel)
        {
            ListMapDataModel dm = (ListMapDataModel)dataModel;
            
            // This local key is the model identifier passed to the events, while this.key is the
            // list key inside the map.
            DataModelGeneratorParameter key = getDataModelKey();
            
            switch (type)
            {
                case OP_PUT_LIST:
                    // The event value is the same list object now stored in the model.
                    dm.putList(this.key, list);
                    return new ListMapDataModelEvent(key, type, this.key, list);
            
                case OP_REMOVE_LIST:   
                    dm.removeList(this.key);
                    return new ListMapDataModelEvent(key, type, this.key, null);
                    
                case OP_INSERT_ELEMENT:
                    // Goes through add, so inserting under a new key creates the list first; the
                    // index must lie within 0 to the list size.
                    dm.add(this.key, index, view);
                    return new ListMapDataModelEvent(key, type, this.key, index, view);
                    
                case OP_REMOVE_ELEMENT:
                    //TODO check first the existence
                    IdentifiableView removed = (IdentifiableView)dm.getList(this.key).remove(index); 
                    return new ListMapDataModelEvent(key, type, this.key, index, removed); 
                
                case OP_EDIT_ELEMENT:
                    // Edits in place: the stored view is updated from the new one rather than
                    // replaced, so references held elsewhere see the change. The event carries the
                    // incoming view, not the stored one.
                    IdentifiableView item = (IdentifiableView)dm.getList(this.key).get(index);
                    updateView(item, view);
                    return new ListMapDataModelEvent(key, type, this.key, index, view);
                    
                case OP_SORT_LIST:
                    // create new list and add list of views to hold
                    dm.removeList(this.key);
                    dm.addAll(this.key, this.views);
                    return new ListMapDataModelEvent(key, type, this.key, null);
                
                default:
                    // None of the public methods here set a code that reaches this branch.
                    throw new IllegalArgumentException("wrong actionType = " + type);
            }
        }
        
        private void updateView(IdentifiableView oldView, IdentifiableView newView)
        {
            oldView.updateBy(newView);
        }
    }
}
