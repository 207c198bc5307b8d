/*
 * Queues list changes (remove, insert, edit and set-sorted) as ListUpdateOperation objects through
 * addOperation. When applied, each operation changes the ListDataModel and returns a
 * ListDataModelEvent with the action, the index and the element concerned. Index -1 passed to
 * remove or edit is logged as fatal together with a stack trace, and the operation is still
 * queued.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

public class ListDataModelUpdate extends AbstractDataModelUpdate
{

    public ListDataModelUpdate(DataModelGeneratorParameter generatorKey)
    {
        super(generatorKey);
    }

    /**
     * Remove list element, that is mapped to this index.
     */
    public void remove(int index)
    {
        // The new Exception is not thrown; it only puts the caller's stack into the log entry.
        if (index == -1)
        {
            Logger.fatal((Data) Text.safeValueOf("Index -1 deteceted @ ModelKey: " + getDataModelKey()), new Exception());
        }
        final ListUpdateOperation update = new ListUpdateOperation();
        update.actionType = ListDataModelEvent.ELEMENT_REMOVED;
        update.index = index;
        addOperation(update);
    }

    /**
     * @param index
     *            index, of the element BEFORE which this element is supposed to be inserted. May be equal to the size of
     *            the list.
     */
    public void insert(final int index, final IdentifiableView element)
    {
        final ListUpdateOperation update = new ListUpdateOperation();
        update.actionType = ListDataModelEvent.ELEMENT_INSERTED;
        update.element = element;
        update.index = index;
        addOperation(update);
    }

    public void edit(final int index, final IdentifiableView element)
    {
        if (index == -1)
        {
            Logger.fatal((Data) Text.safeValueOf("Index -1 detected @ ModelKey: " + getDataModelKey()), new Exception());
        }
        final ListUpdateOperation update = new ListUpdateOperation();
        update.actionType = ListDataModelEvent.ELEMENT_EDITED;
        update.element = element;
        update.index = index;
        addOperation(update);
    }

    /**
     * Uses index -1 and a null element, since the operation touches only the flag.
     */
    public void setSorted(boolean sorted)
    {
        ListUpdateOperation update = new ListUpdateOperation();
        update.actionType = SET_SORTED;
        update.element = null;
        update.index = -1;
        update.sortedFlag = sorted;
        addOperation(update);
    }

    // //////////////////////////////////////
    // Embedded Sub-Classes
    // //////////////////////////////////////

    private class ListUpdateOperation implements UpdateOperation
    {

        @Override
        public DataModelEvent update(DataModel dataModel)
        {
            final ListDataModel listDataModel = (ListDataModel) dataModel;
            final DataModelGeneratorParameter dataModelKey = getDataModelKey();
            DataModelEvent event = null;

            // Operations other than setSorted leave sortedFlag null; it is filled from the model's
            // current flag on the first apply, but only the SET_SORTED case reads it.
            if (sortedFlag == null)
            {
                sortedFlag = Boolean.valueOf(listDataModel.isSorted());
            }

            switch (actionType)
            {
            case ListDataModelEvent.ELEMENT_REMOVED:
                Object removedElement = null;
                // The element returned by ArrayList.remove goes into the event; an index out of
                // range throws IndexOutOfBoundsException from the list.
                removedElement = listDataModel.remove(index);
                event = new ListDataModelEvent(dataModelKey, this.actionType, this.index, removedElement);
                break;
            case ListDataModelEvent.ELEMENT_INSERTED:
                listDataModel.add(index, element);
                event = new ListDataModelEvent(dataModelKey, this.actionType, this.index, element);
                break;
            case ListDataModelEvent.ELEMENT_EDITED:
                // For a size of 3, indexes 0 to 2 pass, while -1 or 3 are logged and answered with
                // a TOTAL_REFRESH event and the list is left as it is.
                if (index == -1 || index >= listDataModel.size())
                {
                    Logger.fatal((Data) Text.safeValueOf("Illegal Index: " + index + ", size is: " + listDataModel.size()
                            + " modelKey: " + listDataModel.getDataModelGeneratorParameter()));
                    // report a general change without touching the model
                    event = new ListDataModelEvent(dataModelKey, DataModelEvent.TOTAL_REFRESH, -1, null);
                    break;
                }
                // The stored item is updated in place through updateBy, so it stays the same
                // object in the list; the event carries the new element, not the updated one.
                IdentifiableView old = listDataModel.get(index);
                updateElement(old, element);
                event = new ListDataModelEvent(dataModelKey, actionType, index, element);
                break;
            case SET_SORTED:
                listDataModel.setSorted(sortedFlag.booleanValue());
                event = new ListDataModelEvent(dataModelKey, actionType, -1, null);
                break;
            default:
                // Any code other than the four handled above is rejected.
                throw new IllegalArgumentException("wrong actionType = " + actionType);
            }

            return event;
        }

        /**
         * Copies the source's state into the target through IdentifiableView.updateBy.
         */
        private void updateElement(IdentifiableView target, IdentifiableView source)
        {
            target.updateBy(source);
        }

        private byte actionType;
        private int index;
        private IdentifiableView element;
        private Boolean sortedFlag = null;
    }

    /**
     * Replaces any batch of events with a single TOTAL_REFRESH event that has index -1 and no
     * element.
     */
    @Override
    protected DataModelEvent getSingleDataModelEvent(List events)
    {
        return new ListDataModelEvent(this.getDataModelKey(), DataModelEvent.TOTAL_REFRESH, -1, null);
    }

    /**
     * 0 keeps this code apart from the event codes 21 to 23 that share the actionType switch.
     */
    private static final byte SET_SORTED = 0;

    private static final byte ELEMENT_INSERT = ListDataModelEvent.ELEMENT_INSERTED;

    private static final byte ELEMENT_REMOVE = ListDataModelEvent.ELEMENT_REMOVED;

    private static final byte ELEMENT_EDIT = ListDataModelEvent.ELEMENT_EDITED;

}
