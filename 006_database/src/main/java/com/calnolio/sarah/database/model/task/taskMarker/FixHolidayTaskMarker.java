/*
 * A task marker for a holiday that recurs on a fixed day, kept as a String at absolute field index
 * 4 next to the four inherited attributes. The value constructor fixes both border flags to false,
 * then writes the day through the change manager of the current transaction. The _ln_ methods
 * delegate indexes below 4 to AbstractTaskMarker and map index 4 to recurringDay. getContainer
 * parses the string into a RecurringDay, and getXMLElement stores it under persistentRecurringDay.
 */
package com.calnolio.sarah.database.model.task.taskMarker;

import com.calnolio.lisa.time.recurring.RecurringDay;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.FixHolidayTaskMarkerContainer;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class FixHolidayTaskMarker extends AbstractTaskMarker implements DefaultObjectGraphMember {
    /*
     * Own fields
     */
    
    // own fields follow the four fields of AbstractTaskMarker
    private static final int firstOwnFieldIndex = 4;
    /**
     * Absolute index is 4 + 0 = 4 for recurringDay.
     */
    private static final int persistentRecurringDayIndex = 0;
    private static final int ownFieldCount = 1;
    
    /**
     * Kept as a String and turned into a RecurringDay only inside getContainer; getContainer and
     * getXMLElement read this Java field directly.
     */
    private String recurringDay;
    
    public FixHolidayTaskMarker(String description, byte backgroundType, String recurringDay) {
        super(description, backgroundType, false, false);
        Transaction transaction = Transaction.current();
        // The day goes through writeOwnField to absolute index 4 + 0 = 4, so it is recorded in the
        // current transaction like the parent fields. getContainer and getXMLElement read the Java
        // field that the change manager sets.
        writeOwnField(recurringDay, persistentRecurringDayIndex, transaction);
    }
    
    /**
     * Here the border flags come from the element, so unlike in the value constructor they can be
     * true. The day is read from persistentRecurringDay, the attribute getXMLElement writes, so an
     * element produced by this class reads back the same string.
     */
    public FixHolidayTaskMarker(LNElement xmlElem) {
        super(xmlElem);
        writeOwnField(XMLUtil.getString(xmlElem, "persistentRecurringDay"), persistentRecurringDayIndex, Transaction.current());
    }
    
    /**
     * Each call builds a new RecurringDay from the stored string, so the string is interpreted
     * here and not when it is written. The border flags are not passed to this container.
     */
    @Override
    public FixHolidayTaskMarkerContainer getContainer() {
        return new FixHolidayTaskMarkerContainer(getDescription(), getBackgroundType(), new RecurringDay(recurringDay));
    }
        
    /**
     * Appends the day string under persistentRecurringDay after the four inherited attributes.
     */
    @Override
    public LNElement getXMLElement(String name) {
        LNElement xmlElem = super.getXMLElement(name);
        xmlElem.setAttribute("persistentRecurringDay", XMLUtil.toString(recurringDay));
        return xmlElem;
    }

    /*
     * Field accessors and counter and so on implementation for own fields 
     */

    public Object _ln_getFieldValue(int index) {
        // Example: index 2 is below 4 and returns the parent's hasLeftBorder. Index 4 becomes 0
        // and returns recurringDay. Index 6 becomes 2 and throws IllegalStateException naming 6.
        try {
            if(index<super._ln_getFieldCount()) {
                return super._ln_getFieldValue(index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try {
            switch(index-super._ln_getFieldCount()) {
            case persistentRecurringDayIndex: return recurringDay;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    public void _ln_setFieldValue(int index, Object value) {
        // The return after delegating keeps a parent index out of the switch; index 4 casts the
        // value to String, so another type throws ClassCastException.
        try {
            if(index<super._ln_getFieldCount()) {
                super._ln_setFieldValue(index,value);
                return;
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try {
            switch(index-super._ln_getFieldCount()) {
            case persistentRecurringDayIndex: recurringDay = (String) value;return;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * The 4 inherited fields plus recurringDay give 5.
     */
    public int _ln_getFieldCount() {
        return super._ln_getFieldCount()+1;
    }

    public String _ln_getFieldName(int index) {
        // Index 4 is named persistentRecurringDay, the same string as its XML attribute.
        try {
            if(index<super._ln_getFieldCount()) {
                return super._ln_getFieldName(index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try {
            switch(index-super._ln_getFieldCount()) {
            case persistentRecurringDayIndex: return "persistentRecurringDay";
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    public boolean _ln_isSwappedField(int index) {
        // recurringDay reports false, like every inherited field.
        try {
            if(index<super._ln_getFieldCount()) {
                return super._ln_isSwappedField(index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try{
            switch(index-super._ln_getFieldCount()) {
            case persistentRecurringDayIndex: return false ;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * Adds 4 to the local offset, so readOwnField(0, ...) and writeOwnField(0, ...) address
     * absolute index 4.
     */
    @SuppressWarnings("unused")
    private Object readOwnField(int index, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this,index+firstOwnFieldIndex,transaction);
    }

    @SuppressWarnings("unused")
    private void writeOwnField(Object newValue, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index+firstOwnFieldIndex,newValue,transaction);
    }
    
    /**
     * The swap helpers go straight to the transaction, offset by the parent's field count of 4;
     * writeSwapOwnField casts the value to Data.
     */
    @SuppressWarnings("unused")
    private Object readSwapOwnField(int index, Transaction transaction) {
        return transaction.readSwapData(this,index+super._ln_getFieldCount());
    }
    
    @SuppressWarnings("unused")
    private void writeSwapOwnField(Object newValue, int index, Transaction transaction) {
        transaction.writeSwapData(this, index+super._ln_getFieldCount(), (Data) newValue);
    }

    /*
     * Constructors
     */

    public FixHolidayTaskMarker(LogConstructorElement elem) {
        // Passes the element up to AbstractTaskMarker and on to DefaultPersistentObject without
        // writing recurringDay.
        super(elem);
    }


    public FixHolidayTaskMarker(InstanceConstructorElement elem) {
        super(elem);
    }

    /**
     * Private methods are not inherited, so each class keeps its own copy; it returns the
     * exception unchanged.
     */
    private static IllegalStateException passThrough(IllegalStateException ise) {
        return ise;
    }
}
