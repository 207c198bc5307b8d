/*
 * Persistent configuration of a multidimensional tree that keeps a list of tree dimensions and an
 * addable-children config as two fields placed after the single icon-ID field of the superclass.
 * Every access goes through the transaction's change manager via readField and writeField, which
 * shift the local index by super._ln_getFieldCount(). The varargs constructor fills both fields
 * with defaults, while the XML constructor lets the superclass read the icon ID first, creates an
 * empty list and then calls loadFromXML2. fillXMLElement writes the same TreeDimension and
 * AddableChildrenConfig children that parseTreeDimensions and loadFromXML2 read back, and the _ln_
 * methods give the persistence layer raw access to the fields by absolute index.
 */
package com.calnolio.sarah.database.model.tree.multidimension;

import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.misc.TreeDimension;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration of a multidimensional tree: holds its tree dimensions and the configuration
 * of the children that may be added. Per default the addable children are text documents
 * and multidimensional taskable folders.
 **/
public class DefaultMultidimensionalTreeConfiguration extends AbstractMultidimensionalTreeConfiguration implements DefaultObjectGraphMember {
	
    /**
     * Set by the persistence layer through _ln_setFieldValue; the other methods read it only
     * through readField, so they see the value of the current transaction.
     */
    private PersistentList<TreeDimension> treeDimensions; 
    
    private AddableChildrenConfig addableChildrenConfig;

    // Indices of this class's fields, relative to the first field of this class:
    private static int treeDimensionsIndex = 0;
    /**
     * Local indices; with the one inherited field, readField and writeField turn 0 and 1 into
     * absolute indices 1 and 2.
     */
    private static int addableChildrenConfigIndex = 1;
    
    private static int spareFieldIndex = addableChildrenConfigIndex + 1;
    
    /**
     * Creates a configuration with the given dimensions.
     * 
     * @param dimensions the tree dimensions
     */
        public DefaultMultidimensionalTreeConfiguration(TreeDimension... dimensions) {
        // The superclass constructor writes the icon ID before the fields of this class are set.
        super(/* iconID = */ Symbol.SQUARE_BLUE_16);
        Transaction txn = Transaction.current();
        
        // The empty list must be stored before the next line, because addAll works on the list
        // that readField returns for this field.
        writeField(new PersistentArrayList<TreeDimension>(), /* field index: */ treeDimensionsIndex, txn);
        // Dimensions keep their varargs order; calling with no arguments leaves the list empty.
        Collections.addAll(((PersistentList<TreeDimension>) readField(treeDimensionsIndex, txn)), dimensions);
                
        // Default for new trees; a tree loaded from XML without this child gets an empty config
        // instead, see loadFromXML2.
        writeField(AddableChildrenConfig.of(NodeIDs.TEXT_DOCUMENT, NodeIDs.MULTIDIMENSIONAL_TASKABLE_FOLDER), 
                /* field index: */ addableChildrenConfigIndex, txn);        
    }

        public DefaultMultidimensionalTreeConfiguration(LNElement parent) {
        super(parent);
        Transaction txn = Transaction.current();
        // Same step as in the varargs constructor: loadFromXML2 appends to the list it reads back,
        // so the list has to be stored first.
        writeField(new PersistentArrayList<TreeDimension>(), /* field index: */ treeDimensionsIndex, txn);
        
        loadFromXML2(parent);        
    }
    
    
    // === getter methods: === //

    @Override
    public List<TreeDimension> getTreeDimensions() { 
        Transaction txn = Transaction.current();
        // Returns the list held by the change manager for the current transaction.
        return ((PersistentList<TreeDimension>) readField(treeDimensionsIndex, txn));
    }
    
    @Override
    public NodeInfoContainer.TreeInfo.TreeType getTreeType() { 
        return NodeInfoContainer.TreeInfo.TreeType.MULTIDIMENSIONAL_TREE; 
    }

    @Override
    public boolean isTreeKillable() {
        return true;
    }

    @Override
    public @NotNull UIName getTreeTypeName() {
        return UIName.DE("Multidimensionale Verzeichnisstruktur");
    }

    @Override
    public boolean isLicensed() {
        return true;
    }

    @Override
    public boolean isAddableChildrenConfigEditable() {
        return true;
    }

    @Override
    public AddableChildrenConfig getAddableChildrenConfig() { 
        Transaction txn = Transaction.current();
        return (AddableChildrenConfig) readField(addableChildrenConfigIndex, txn);
    }

    @Override
    public void setAddableChildrenConfig(AddableChildrenConfig addableChildrenConfig) {
        Transaction txn = Transaction.current();
        writeField(addableChildrenConfig, /* field index: */ addableChildrenConfigIndex, txn);
    }

    @Override
    public @NotNull NameData getFixedRootFolderName() {       
        // This configuration names no fixed root folder.
        return (NameData) Name.NIL;
    }
    
    /**
     * Puts no extra constraints on nodes, so the empty body accepts every node.
     */
    @Override
    public void checkSpecialConstraints(InnerMultidimensionalTree innerTree, Node node) {}
    
    
    // === Utility methods: === //
    
    /** 
     * Reads the tree dimensions from the "TreeDimension" children of the element.
     */  
    static List<TreeDimension> parseTreeDimensions(LNElement parent) {
        // Keeps the order of the TreeDimension children; an element without such children gives an
        // empty list.
        List<TreeDimension> result = new ArrayList<TreeDimension>();
        List<LNElement> treeDimensionList = parent.getChildren("TreeDimension");
        for (LNElement treeDimensionElement : treeDimensionList) {
            // The type attribute holds the constant name that fillXMLElement writes with name().
            TreeDimension treeDimension = TreeDimension.valueOf(XMLUtil.getString(treeDimensionElement, "type"));
            result.add(treeDimension);
        }
        return result;
    }
    
    // === XML methods: === //
    
    @Override
    protected void fillXMLElement(LNElement element) {
        Transaction txn = Transaction.current();
        // One TreeDimension child per dimension, in list order, so loading restores the same
        // order.
        for (TreeDimension treeDimension : ((PersistentList<TreeDimension>) readField(treeDimensionsIndex, txn))) {
            LNElement treeDimensionElement = new LNElement("TreeDimension");
            treeDimensionElement.setAttribute("type", treeDimension.name());
            element.addChild(treeDimensionElement);
        }
        // Written after the dimensions; the loader finds it by name, so child order does not
        // matter for reading it.
        element.addChild(((AddableChildrenConfig) readField(addableChildrenConfigIndex, txn)).getLNElement("AddableChildrenConfig"));
    }        
    
    /** 
     * Loads the tree dimensions and the addable children config; a missing config becomes an empty one.
     */
    private void loadFromXML2(LNElement parent) {
        Transaction txn = Transaction.current();
        List<TreeDimension> treeDimensionList = parseTreeDimensions(parent);
        ((PersistentList<TreeDimension>) readField(treeDimensionsIndex, txn)).addAll(treeDimensionList);
            
        // Without this child the config becomes empty, not the text-document/folder default of the
        // varargs constructor.
        LNElement addableChildrenConfigElement = parent.getChild("AddableChildrenConfig");        
        if (addableChildrenConfigElement != null) {   
        	writeField(new AddableChildrenConfig(addableChildrenConfigElement),
            		/* field index: */ addableChildrenConfigIndex, txn);            
        }
        else {
        	writeField(AddableChildrenConfig.empty(), /* field index: */ addableChildrenConfigIndex, txn);
        }           
    }   
            
    @Override
    public Object _ln_getFieldValue(int ln_fieldValueIndex) {
        // Indices below the inherited count go to the superclass; the rest are made local, e.g.
        // index 2 minus 1 gives case 1, addableChildrenConfig.
        if(ln_fieldValueIndex < super._ln_getFieldCount()) return super._ln_getFieldValue(ln_fieldValueIndex);
        switch(ln_fieldValueIndex - super._ln_getFieldCount()) {
            case 0: return treeDimensions;
            case 1: return addableChildrenConfig;
        }
        throw new IllegalStateException("wrong index: "+ln_fieldValueIndex);
    }

    @Override
    public void _ln_setFieldValue(int ln_fieldValueIndex, Object ln_object) {
        // Same split as in _ln_getFieldValue, so both methods agree on which index belongs to
        // which field.
        if(ln_fieldValueIndex < super._ln_getFieldCount()) {
            super._ln_setFieldValue(ln_fieldValueIndex, ln_object);
            return;
        }
        switch(ln_fieldValueIndex - super._ln_getFieldCount()) {
            case 0:
                treeDimensions = (PersistentList<TreeDimension>) ln_object; 
                return;
                
            case 1:
                addableChildrenConfig = (com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig) ln_object; 
                return;
            default:
                throw new IllegalStateException("wrong index: "+ln_fieldValueIndex);
        }
    }
  
    @Override
    public int _ln_getFieldCount() { 
        // One inherited field plus the two of this class gives 3.
        return super._ln_getFieldCount() + 2; 
    }

    @Override
    public String _ln_getFieldName(int fieldValueIndex) {
        // Uses the same index split, e.g. index 1 minus 1 gives "treeDimensions".
        if(fieldValueIndex < super._ln_getFieldCount()) return super._ln_getFieldName(fieldValueIndex);
        switch(fieldValueIndex - super._ln_getFieldCount()) {
            case 0:     return "treeDimensions";         
            case 1:     return "addableChildrenConfig";         
            default:    throw new IllegalStateException("wrong index: "+fieldValueIndex);
        }
    }    

    @Override
    public boolean _ln_isSwappedField(final int fieldValueIndex)    {
        if(fieldValueIndex < super._ln_getFieldCount()) return super._ln_isSwappedField(fieldValueIndex);
        switch(fieldValueIndex - super._ln_getFieldCount()) {
            // Neither field of this class is swapped; both are read through the change manager
            // rather than swap data.
            case 0:     return false;
            case 1:     return false;
            default:    throw new IllegalStateException("wrong index: "+fieldValueIndex);
        }
    }    

    /**
     * Reads a field of this class through the change manager of the transaction;
     * the index is relative to the fields of the superclass.
     */
    private Object readField(int fieldIndex, Transaction txn) {
        // Adds the inherited field count so that local index 0 reaches absolute index 1 and does
        // not overwrite the icon ID.
        return _ln_getChangeManager(txn).getFieldValue(this, super._ln_getFieldCount() + fieldIndex, txn);
    }
    
    private void writeField(Object newValue, int fieldIndex, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, super._ln_getFieldCount() + fieldIndex, newValue, txn);
    } 
    
    private Object readSwap(int fieldIndex, Transaction txn) {
        // Swap data uses the same offset as readField and writeField.
        return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    } 
    
    private void writeSwap(Object newValue, int fieldIndex, Transaction txn) {
        txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data)newValue);
    }
    
    /**
     * Constructors for log replay and snapshot loading only pass the element to the superclass and
     * write no field here.
     */
    public DefaultMultidimensionalTreeConfiguration(LogConstructorElement element) {
        super(element);
    }    
    
    public DefaultMultidimensionalTreeConfiguration(InstanceConstructorElement element) {
        super(element);
    }


}
