/*
 * A task marker tied to one calendar day: it adds a persistentDay Date to the four inherited
 * attributes and stores it at absolute field index 4. The value and XML constructors first let
 * AbstractTaskMarker record its four fields, then write the day through the change manager of the
 * current transaction. Each _ln_ method compares the index with the parent's count of 4: it hands
 * lower indexes to the parent and maps index 4 to persistentDay. getContainer and getXMLElement
 * combine the day with the inherited values.
 */
package com.calnolio.sarah.database.model.task.taskMarker;

import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.DefaultTaskMarkerContainer;

import ln.base_data.Data;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DefaultTaskMarker extends AbstractTaskMarker implements DefaultObjectGraphMember {

    /*
     * Own fields
     */
    
    // own fields follow the four fields of AbstractTaskMarker
    private static final int firstOwnFieldIndex = 4;
    /**
     * Local offset 0 plus firstOwnFieldIndex 4 gives absolute index 4. The _ln_ methods reach the
     * same slot by subtracting the parent's count of 4.
     */
    private static final int persistentDayIndex = 0;
    private static final int ownFieldCount = 1;
    
        /**
         * Assigned by _ln_setFieldValue at index 4 and read directly by getPersistentDay,
         * getContainer and getXMLElement, without the change manager.
         */
        private Date persistentDay;
    
    public DefaultTaskMarker(Date persistentDay, String description, byte backgroundType, boolean hasLeftBorder, boolean hasRightBorder) {
        super(description, backgroundType, hasLeftBorder, hasRightBorder);
        Transaction transaction = Transaction.current();
        // The day goes through writeOwnField to absolute index 4 + 0 = 4, so it is recorded in the
        // current transaction like the parent fields. getPersistentDay and getContainer read the
        // Java field that the change manager sets.
        writeOwnField(persistentDay, persistentDayIndex, transaction);
    }
    
    /**
     * Two layouts are accepted. If a persistentDay attribute exists, it holds an integer day that
     * LisaTimeLegacyUtil.decodeDayToDate turns into a Date. Otherwise persistentDate is decoded by
     * Encodings.decodeFromXML and cast to Date, so a decoded value of another type throws
     * ClassCastException. getXMLElement writes only persistentDate, so its output takes the second
     * branch.
     */
    public DefaultTaskMarker(LNElement xmlElem) {
        super(xmlElem);
        Transaction transaction = Transaction.current();
        if (XMLUtil.containsAttribute(xmlElem, "persistentDay")) {
            //legacy
            int day = XMLUtil.getInteger(xmlElem, "persistentDay");
            writeOwnField(LisaTimeLegacyUtil.decodeDayToDate(day), persistentDayIndex, transaction);
        } else {
            String empDate = XMLUtil.getString(xmlElem,"persistentDate");
            writeOwnField((Date)Encodings.decodeFromXML(empDate), persistentDayIndex, transaction);
        }
    }
    
    /**
     * Builds a new container on each call from the Java day field and the four inherited getters.
     */
    @Override
    public DefaultTaskMarkerContainer getContainer() {
        return new DefaultTaskMarkerContainer(persistentDay, getDescription(), getBackgroundType(), hasLeftBorder(), hasRightBorder());
    }
    
    /**
     * Adds the day, encoded by Encodings.encodeToXML, under persistentDate after the four
     * inherited attributes.
     */
    @Override
    public LNElement getXMLElement(String name) {
        LNElement xmlElem = super.getXMLElement(name);
        xmlElem.setAttribute("persistentDate", Encodings.encodeToXML(persistentDay));
        return xmlElem;
    }
    
    public Date getPersistentDay() {
    	return persistentDay;
    }


    /*
     * Field accessors and counter and so on implementation for own fields 
     */

    public Object _ln_getFieldValue(int index) {
        // Indexes below the parent's count of 4 go to AbstractTaskMarker, and the rest are shifted
        // down by 4. Example: index 4 maps to 0 and returns persistentDay. Index 5 maps to 1 and
        // throws IllegalStateException naming 5. A negative index reaches the parent's default
        // case and throws there.
        try {
            if(index<super._ln_getFieldCount()) {
                return super._ln_getFieldValue(index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try {
            switch(index-super._ln_getFieldCount()) {
            case persistentDayIndex: return persistentDay;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    public void _ln_setFieldValue(int index, Object value) {
        // The return after delegating keeps a parent index out of the switch below; index 4 casts
        // the value to Date.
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
            case persistentDayIndex: persistentDay = (Date) value;return;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * The parent's 4 fields plus persistentDay give 5.
     */
    public int _ln_getFieldCount() {
        return super._ln_getFieldCount()+1;
    }

    public String _ln_getFieldName(int index) {
        // Index 4 is named persistentDay, although the XML attribute written for it is
        // persistentDate.
        try {
            if(index<super._ln_getFieldCount()) {
                return super._ln_getFieldName(index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try {
            switch(index-super._ln_getFieldCount()) {
            case persistentDayIndex: return "persistentDay";
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    public boolean _ln_isSwappedField(int index) {
        // The day field reports false, as do all the inherited fields.
        try {
            if(index<super._ln_getFieldCount()) {
                return super._ln_isSwappedField(index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
        try{
            switch(index-super._ln_getFieldCount()) {
            case persistentDayIndex: return false ;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch (IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * Adds 4 to the local offset, so writeOwnField(persistentDayIndex, ...) addresses absolute
     * index 4, the slot the _ln_ methods map to persistentDay.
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
     * The swap helpers go to the transaction directly, offset by the parent's _ln_getFieldCount of
     * 4; writeSwapOwnField casts the value to Data.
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

    public DefaultTaskMarker(LogConstructorElement elem) {
        // Hands the element to AbstractTaskMarker, which passes it on to DefaultPersistentObject;
        // no day is written here.
        super(elem);
    }


    public DefaultTaskMarker(InstanceConstructorElement elem) {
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
