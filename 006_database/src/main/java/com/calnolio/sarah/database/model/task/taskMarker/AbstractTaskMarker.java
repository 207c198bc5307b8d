/*
 * Holds the four display attributes shared by task markers: a description string, a background
 * type byte and left and right border flags, as fields of an imdb persistent object. The public
 * constructors and getters read and write these values through the change manager of the current
 * Transaction, by field index. The _ln_ methods let the framework get, set, name and count the
 * same fields by the indexes 0 to 3. Subclasses add their own fields from index 4 on and supply
 * getContainer, which copies the values into a shared data-model container. getXMLElement and the
 * LNElement constructor turn the same four values into XML attributes and back.
 */
package com.calnolio.sarah.database.model.task.taskMarker;

import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

@Persistent
public abstract class AbstractTaskMarker extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * Absolute index is firstOwnFieldIndex plus a local offset, so with the base at 0 description
     * is 0 and hasRightBorder is 3. These must stay in step with _ln_getFieldCount returning 4 and
     * with the subclasses' firstOwnFieldIndex of 4.
     */
    private static final int firstOwnFieldIndex = 0;
    private static final int descriptionIndex   = firstOwnFieldIndex + 0;
    private static final int backgroundTypeIndex = firstOwnFieldIndex + 1;
    private static final int hasLeftBorderIndex = firstOwnFieldIndex + 2;
    private static final int hasRightBorderIndex = firstOwnFieldIndex + 3;
    private static final int ownFieldCount = 4;

    /**
     * Backing Java fields that _ln_getFieldValue returns and _ln_setFieldValue assigns; the
     * getters below do not read them directly but ask the change manager.
     */
    private String description;
    private byte backgroundType;
    private boolean hasLeftBorder;
    private boolean hasRightBorder;

    /**
     * Records each value through writeField with the transaction from Transaction.current(), at
     * indexes 0 to 3 in order.
     */
    public AbstractTaskMarker(String description, byte backgroundType, boolean hasLeftBorder, boolean hasRightBorder) {
        super();
        Transaction transaction = Transaction.current();
        writeField(description, descriptionIndex, transaction);
        writeField(backgroundType, backgroundTypeIndex, transaction);
        writeField(hasLeftBorder, hasLeftBorderIndex, transaction);
        writeField(hasRightBorder, hasRightBorderIndex, transaction);
    }

    /**
     * The border flags default to false when their attribute is absent. When isHoliday is true the
     * background type is stored as 0 and any backgroundType attribute is ignored; otherwise
     * backgroundType is read with default 0. Example: isHoliday="true" with backgroundType="3"
     * stores 0, while backgroundType="3" alone stores 3.
     */
    public AbstractTaskMarker(LNElement xmlElem) {
        super();
        Transaction transaction = Transaction.current();
        writeField(XMLUtil.getString(xmlElem, "description"), descriptionIndex, transaction);

        boolean isHoliday = XMLUtil.getBoolean(xmlElem, "isHoliday", false);
        if(isHoliday) {
            writeField((byte)0, backgroundTypeIndex, transaction);
        } else {
            writeField(XMLUtil.getByte(xmlElem, "backgroundType", (byte)0), backgroundTypeIndex, transaction);
        }
        writeField(XMLUtil.getBoolean(xmlElem, "hasLeftBorder", false), hasLeftBorderIndex, transaction);
        writeField(XMLUtil.getBoolean(xmlElem, "hasRightBorder", false), hasRightBorderIndex, transaction);
    }

    /**
     * Each subclass returns its own container type and copies its extra field into it together
     * with the inherited values.
     */
    public abstract AbstractTaskMarkerContainer getContainer();
    
    /**
     * Each getter reads its index through readField with the current transaction instead of using
     * the Java field.
     */
    public String getDescription() {
        Transaction transaction = Transaction.current();
        return readField(descriptionIndex, transaction);
    }

    public byte getBackgroundType() {
        Transaction transaction = Transaction.current();
        return readField(backgroundTypeIndex, transaction);
    }

    public boolean hasLeftBorder() {
        Transaction transaction = Transaction.current();
        return readField(hasLeftBorderIndex, transaction);
    }

    public boolean hasRightBorder() {
        Transaction transaction = Transaction.current();
        return readField(hasRightBorderIndex, transaction);
    }

    /**
     * It never writes isHoliday, so passing the result back to the LNElement constructor takes the
     * backgroundType branch and keeps the stored byte.
     */
    public LNElement getXMLElement(String name) {
        Transaction transaction = Transaction.current();
        LNElement xmlElem = new LNElement(name);
        xmlElem.setAttribute("description", XMLUtil.toString((String) readField(descriptionIndex, transaction)));
        xmlElem.setAttribute("backgroundType", XMLUtil.toString((byte) readField(backgroundTypeIndex, transaction)));
        xmlElem.setAttribute("hasLeftBorder", XMLUtil.toString((boolean) readField(hasLeftBorderIndex, transaction)));
        xmlElem.setAttribute("hasRightBorder", XMLUtil.toString((boolean) readField(hasRightBorderIndex, transaction)));
        return xmlElem;
    }

    /**
     * Any index outside 0 to 3 throws IllegalStateException with the index in the message.
     * passThrough returns the same exception, so the catch rethrows it unchanged.
     */
    public Object _ln_getFieldValue(int index) {
        try {
            switch(index) {
            case descriptionIndex: return description; 
            case backgroundTypeIndex: return backgroundType; 
            case hasLeftBorderIndex: return hasLeftBorder; 
            case hasRightBorderIndex: return hasRightBorder; 
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch(IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * The Byte and Boolean casts unbox, so a null value for indexes 1 to 3 throws
     * NullPointerException and a value of another type throws ClassCastException.
     */
    public void _ln_setFieldValue(int index, Object value) {
        try {
            switch(index) {
            case descriptionIndex: description = (String) value; break;
            case backgroundTypeIndex: backgroundType = (Byte) value; break;
            case hasLeftBorderIndex: hasLeftBorder = (Boolean) value; break;
            case hasRightBorderIndex: hasRightBorder = (Boolean) value; break;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch(IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * Subclasses compare indexes against this 4 to decide whether to delegate here or to use their
     * own switch.
     */
    public int _ln_getFieldCount() {
        return 4;
    }

    /**
     * These names match the XML attribute names used by getXMLElement.
     */
    public String _ln_getFieldName(int index) {
        try {
            switch(index) {
            case descriptionIndex: return "description";
            case backgroundTypeIndex: return "backgroundType";
            case hasLeftBorderIndex: return "hasLeftBorder";
            case hasRightBorderIndex: return "hasRightBorder";
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch(IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * All four fields report false.
     */
    public boolean _ln_isSwappedField(int index) {
        try {
            switch(index) {
            case descriptionIndex: return false;
            case backgroundTypeIndex: return false;
            case hasLeftBorderIndex: return false;
            case hasRightBorderIndex: return false;
            default: throw new IllegalStateException("wrong index: "+index);
            }
        } catch(IllegalStateException ise) {
            throw passThrough(ise);
        }
    }

    /**
     * The generic return type lets the caller choose the cast: getBackgroundType receives a byte
     * and getDescription a String. A stored value of another type fails with ClassCastException at
     * the caller.
     */
    @SuppressWarnings("unchecked")
	private <T> T readField(int index, Transaction transaction) {
        return (T) _ln_getChangeManager(transaction).getFieldValue(this, index+firstOwnFieldIndex, transaction);
    }

    /**
     * firstOwnFieldIndex is 0 here, so local and absolute indexes coincide.
     */
    private void writeField(Object newValue, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index+firstOwnFieldIndex, newValue, transaction);
    }
    
    /**
     * Swap data is read and written on the transaction directly, with the index offset by the
     * field count of DefaultPersistentObject rather than by firstOwnFieldIndex; writeSwapField
     * casts the value to Data.
     */
    private Object readSwapField(int index, Transaction transaction) {
        return transaction.readSwapData(this,index+super._ln_getFieldCount());
    }
    
    private void writeSwapField(Object newValue, int index, Transaction transaction) {
        transaction.writeSwapData(this, index+super._ln_getFieldCount(), (Data) newValue);
    }
    

    /*
     * Constructors
     */

    public AbstractTaskMarker(LogConstructorElement elem) {
        // Passes the element straight to DefaultPersistentObject; unlike the value and XML
        // constructors, no field is written through writeField here.
        super(elem);
    }

    public AbstractTaskMarker(InstanceConstructorElement elem) {
        super(elem);
    }

    /**
     * Returns its argument unchanged, so each catch block rethrows the exception it caught.
     */
    private static IllegalStateException passThrough(IllegalStateException ise) {
        return ise;
    }

}
