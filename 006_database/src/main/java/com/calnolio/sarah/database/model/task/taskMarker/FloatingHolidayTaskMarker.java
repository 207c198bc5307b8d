/*
 * A task marker for a holiday of a named type, stored as a String at absolute field index 4 next
 * to the four inherited attributes. Unlike the other markers here, in getContainer and
 * getXMLElement it reads its own field back through the change manager of the current transaction
 * rather than from the Java field. getContainer succeeds only when the string is the name of a
 * FloatingHolidayTaskMarkerContainer.Type constant. The _ln_ methods delegate indexes below 4 to
 * AbstractTaskMarker and map index 4 to holidayType.
 */
package com.calnolio.sarah.database.model.task.taskMarker;

import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.FloatingHolidayTaskMarkerContainer;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class FloatingHolidayTaskMarker extends AbstractTaskMarker implements DefaultObjectGraphMember {
    /*
     * Own fields
     */
    
    // own fields follow the four fields of AbstractTaskMarker
    private static final int firstOwnFieldIndex = 4;
    /**
     * Local offset 0; readOwnField and writeOwnField add 4, which gives absolute index 4.
     */
    private static final int persistentHolidayType = 0;
    private static final int ownFieldCount = 1;
    
    /**
     * Assigned by _ln_setFieldValue at index 4 and returned by _ln_getFieldValue; the container
     * and XML methods use readOwnField instead.
     */
    private String holidayType;
    
    /**
     * Both border flags are fixed to false. The type string is stored as given, with no check
     * against the Type constants.
     */
    public FloatingHolidayTaskMarker(String description, byte backgroundType, String holidayType) {
        super(description, backgroundType, false, false);
        Transaction transaction = Transaction.current();
        writeOwnField(holidayType, persistentHolidayType, transaction);
    }
    
    /**
     * Here the border flags come from the element, and the type string comes from the holidayType
     * attribute that getXMLElement writes.
     */
    public FloatingHolidayTaskMarker(LNElement xmlElem) {
        super(xmlElem);
        Transaction transaction = Transaction.current();
        writeOwnField(XMLUtil.getString(xmlElem, "holidayType"), persistentHolidayType, transaction);
    }
    
    @Override
    public FloatingHolidayTaskMarkerContainer getContainer() {

        Transaction transaction = Transaction.current();
        // Enum valueOf needs an exact constant name. A stored string that matches no constant
        // throws IllegalArgumentException, and a null one throws NullPointerException.
        FloatingHolidayTaskMarkerContainer.Type type = FloatingHolidayTaskMarkerContainer.Type.valueOf((String)readOwnField(persistentHolidayType, transaction));
        return new FloatingHolidayTaskMarkerContainer(getDescription(), getBackgroundType(), type);
    }
    
    /**
     * Reads the type through the change manager and writes it unchanged as the holidayType
     * attribute after the four inherited ones.
     */
    @Override
    public LNElement getXMLElement(String name) {
        Transaction transaction = Transaction.current();
        LNElement xmlElem = super.getXMLElement(name);
        xmlElem.setAttribute("holidayType", (String) readOwnField(persistentHolidayType, transaction));
        return xmlElem;
    }

    /*
     * Field accessors and counter and so on implementation for own fields 
     */

    public Object _ln_getFieldValue(int index) {
        // Example: index 0 goes to the parent and returns description. Index 4 becomes 0 and
        // returns holidayType. Index 5 becomes 1 and throws IllegalStateException naming 5.
        try {
            if(index<super._ln_getFieldCount()) {
                return super._ln_getFieldValue(index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try {
            switch(index-super._ln_getFieldCount()) {
            case persistentHolidayType: return holidayType;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    public void _ln_setFieldValue(int index, Object value) {
        // The return after delegating keeps parent indexes out of the switch; index 4 casts the
        // value to String.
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
            case persistentHolidayType: holidayType = (String) value;return;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * The 4 inherited fields plus holidayType give 5.
     */
    public int _ln_getFieldCount() {
        return super._ln_getFieldCount()+1;
    }

    public String _ln_getFieldName(int index) {
        // Index 4 is named persistentHolidayType, which differs from the holidayType attribute
        // used in XML.
        try {
            if(index<super._ln_getFieldCount()) {
                return super._ln_getFieldName(index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try {
            switch(index-super._ln_getFieldCount()) {
            case persistentHolidayType: return "persistentHolidayType";
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    public boolean _ln_isSwappedField(int index) {
        // holidayType reports false, like every inherited field.
        try {
            if(index<super._ln_getFieldCount()) {
                return super._ln_isSwappedField(index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try{
            switch(index-super._ln_getFieldCount()) {
            case persistentHolidayType: return false ;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * Adds 4, so readOwnField(persistentHolidayType, ...) reads absolute index 4; the callers cast
     * its Object result to String.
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

    public FloatingHolidayTaskMarker(LogConstructorElement elem) {
        // Passes the element up to AbstractTaskMarker and on to DefaultPersistentObject without
        // writing holidayType.
        super(elem);
    }


    public FloatingHolidayTaskMarker(InstanceConstructorElement elem) {
        super(elem);
    }

    /**
     * Private methods are not inherited, so this class keeps its own copy; it returns the
     * exception unchanged.
     */
    private static IllegalStateException passThrough(IllegalStateException ise) {
        return ise;
    }
}
