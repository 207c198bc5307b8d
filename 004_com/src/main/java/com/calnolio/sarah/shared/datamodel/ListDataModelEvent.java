package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

/**
 * A datamodel update event of data-models of type {@link ListDataModel}
 * 
 * 
 */
public class ListDataModelEvent extends DataModelEvent
{
    /**
     * Event if a new entry was inserted to the list at the index returned by {@link #getIndex()}
     */
    public final static byte ELEMENT_INSERTED = 21;

    /**
     * Event if the entry at the index returned by {@link #getIndex()} was removed from the list.
     */
    public static final byte ELEMENT_REMOVED = 22;

    /**
     * Event for an replacement operation of an element of the list at the index returned by {@link #getIndex()}
     */
    public static final byte ELEMENT_EDITED = 23;

    /**
     * @param sourceDataModel
     *            the data-model to which this event is linked
     * @param actionType
     *            the action performed on the model, e.g. one of {@link #ELEMENT_INSERTED},
     *            {@link #ELEMENT_REMOVED} or {@link #ELEMENT_EDITED}
     * @param element
     *            the affected element for the edit or insert event, the removed element in case of a remove. The
     *            index is specified through the parameter index anyway.
     * @param index
     *            the index to which the event belongs
     */
    public ListDataModelEvent(DataModelGeneratorParameter sourceDataModel, byte actionType, int index,
            Object element)
    {
        // The element is stored in the superclass field value, which getElement returns.
        super(sourceDataModel, actionType, element);
        this.index = index;
    }

    /**
     * Returns the element that was added as part of the delegate in case of an edit or add event, or the removed
     * element in case of a remove event.
     */
    public Object getElement()
    {
        return value;
    }

    /**
     * Returns the index to which this update event belongs
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * -1 when the event refers to no position, as for SET_SORTED and for combined events.
     */
    private int index;
}
