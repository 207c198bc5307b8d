package com.calnolio.sarah.database.model.tree.multidimension;

import com.calnolio.lisa.util.xml.LisaXMLUtil;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Persistent base for multidimensional tree configurations. It owns field slot 0, the icon ID, and
 * subclasses place their own fields after it.
 */
public abstract class AbstractMultidimensionalTreeConfiguration extends DefaultPersistentObject 
        implements MultidimensionalTreeConfiguration, DefaultObjectGraphMember {

    private int iconID;

    /** DefaultPersistentObject constructors for normal object creation. **/
    protected AbstractMultidimensionalTreeConfiguration(@NotNull Symbol iconId) { 
        super(); 
        Transaction txn = Transaction.current();
        int iconIdTmp = iconId.getIconID();
        // The icon is stored as a plain int. Every reader below casts the stored value back to
        // Integer, so only ints may be written to this slot.
        writeField(iconIdTmp, /* field index: */ iconIdFieldIndex, txn);          
    } 

    /** DefaultPersistentObject constructors for xml loading. **/
    protected AbstractMultidimensionalTreeConfiguration(LNElement parent) {        
        // Reads the "iconID" attribute, the same name getXMLElement writes; the two names must
        // stay in sync.
        loadFromXML(parent);
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        Transaction txn = Transaction.current();
        int iconIdTmp = ((Integer) readField(iconIdFieldIndex, txn)).intValue();
        return Symbol.valueOf(iconIdTmp);
    }
    
    /**
     * Sets the symbol of this configuration.
     * 
     * @param newIconID the new symbol
     * @return whether the stored icon ID has changed
     */
    @Override
    public boolean setSymbol(Symbol newIconID) {
        Transaction txn = Transaction.current();      
        // The value is read back after the write, so the result compares stored ints. Setting the
        // symbol the field already holds returns false.
        int oldIconIDValue = ((Integer) readField(iconIdFieldIndex, txn)).intValue();
        writeField(((Integer) newIconID.getIconID()).intValue(), /* field index: */ iconIdFieldIndex, txn);            
        int newIconIdValue = ((Integer) readField(iconIdFieldIndex, txn)).intValue();           
        return (oldIconIDValue != newIconIdValue);
    }        

    @Override
    public final LNElement getXMLElement(String name) { 
        Transaction txn = Transaction.current();
        LNElement element = new LNElement(name);
        
        // Written before the hook, so every subclass element carries the icon regardless of what
        // fillXMLElement adds.
        element.setAttribute("iconID", XMLUtil.toString(((Integer) readField(iconIdFieldIndex, txn)).intValue()));
        
        // let subclasses add their own attributes and children
        fillXMLElement(element);       
        
        return element; 
    }    
    
    /**
     * Hook method for subclasses to add their own attributes and children to the XML element.
     * 
     * @param element the XML element to fill
     */
    abstract protected void fillXMLElement(LNElement element);

    /** 
     * Reads the icon ID from the "iconID" attribute of the element.
     */
    private void loadFromXML(LNElement parent) {
        Transaction txn = Transaction.current();
        int iconIdTmp = LisaXMLUtil.getIconID(parent, "iconID");
        writeField(iconIdTmp, /* field index: */ iconIdFieldIndex, txn);          
    }   
 
    
    // Index of this class's field, relative to the first field of this class:
    private static int iconIdFieldIndex = 0;
    
    /**
     * Index 0 must agree with _ln_getFieldName, _ln_isSwappedField and _ln_getFieldCount; any
     * other index throws.
     */
    public Object _ln_getFieldValue(int ln_fieldValueIndex) {
        switch(ln_fieldValueIndex) {
            case 0: return iconID;
        }
        throw new IllegalStateException("wrong index: "+ln_fieldValueIndex);
    }

    public void _ln_setFieldValue(int ln_fieldValueIndex, Object ln_object) {
        switch(ln_fieldValueIndex) {
            case 0:
                iconID = ((Integer) ln_object).intValue(); 
                return;
            default:
                throw new IllegalStateException("wrong index: "+ln_fieldValueIndex);
        }
    }
  
    @Override
    public int _ln_getFieldCount() { 
        // Subclasses add their own count to this value and shift their indices by it, so changing
        // it moves every subclass field slot.
        return 1; 
    }

    public String _ln_getFieldName(int fieldValueIndex) {
        switch(fieldValueIndex) {
            case 0:     return "iconID";         
            default:    throw new IllegalStateException("wrong index: "+fieldValueIndex);
        }
    }    

    public boolean _ln_isSwappedField(final int fieldValueIndex)    {
        switch(fieldValueIndex) 
        {
            case 0:     return false;
            default:    throw new IllegalStateException("wrong index: "+fieldValueIndex);
        }
    }    

    // Index following the last field of this class.
    private static int spareFieldIndex = iconIdFieldIndex + 1;
    
    /**
     * Reads a field of this class through the change manager of the transaction.
     */
    private Object readField(int fieldIndex, Transaction txn) {
        // The index is passed unshifted, so this class's field is absolute slot 0.
        return _ln_getChangeManager(txn).getFieldValue(this, fieldIndex, txn);
    }
    
    private void writeField(Object newValue, int fieldIndex, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, fieldIndex, newValue, txn);
    } 
    
    private Object readSwap(int fieldIndex, Transaction txn) {
        return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    } 
    
    private void writeSwap(Object newValue, int fieldIndex, Transaction txn) {
        txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data)newValue);
    }  
    
    /**
     * Restores state through the superclass and writes no field here.
     */
    public AbstractMultidimensionalTreeConfiguration(LogConstructorElement element) {
        super(element);
    }
    
    public AbstractMultidimensionalTreeConfiguration(InstanceConstructorElement element) {
        super(element);
    }

}
