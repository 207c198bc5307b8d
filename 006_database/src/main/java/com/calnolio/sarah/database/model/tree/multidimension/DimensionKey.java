/*
 * Persistent value object that maps each TreeDimension to the Identifiable chosen for it, held in
 * one PersistentHashMap field at index 0. Each of the three constructors stores an empty map first
 * and then fills it: from a generator parameter, from a map of dimension to object ID, or from XML
 * DimensionKeyValuePair children. The first two resolve IDs through IdentifiableManager.current(),
 * the XML one through XMLRestoreContext. getLNXMLElement writes the keyType/valueOID pairs that
 * the XML constructor reads, and createDimensionsMap returns the dimension-to-ID form the second
 * constructor takes. equals and hashCode compare only the map, so keys holding the same pairs are
 * equal.
 */
package com.calnolio.sarah.database.model.tree.multidimension;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.shared.misc.DimensionsDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.TreeDimension;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.uri.URIPath;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Persistent key that maps tree dimensions to their dimension elements.
 */
public class DimensionKey extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * Set by the persistence layer through _ln_setFieldValue; the other methods read it through
     * readField.
     */
    private PersistentMap<TreeDimension, Identifiable> dimensions;

    /**
     * This class has only this field, and readField adds no offset, so 0 is also its absolute
     * index.
     */
    private static int dimensionsIndex = 0;

    private static int spareFieldIndex = dimensionsIndex + 1;

    public DimensionKey(@NotNull DimensionsDataModelGeneratorParameter dimensionsMap) {
        super();
        Transaction txn = Transaction.current();
        // The map must exist before the loop reads it back through readField.
        writeField(new PersistentHashMap<TreeDimension, Identifiable>(), /* field index: */ dimensionsIndex, txn);

        for (TreeDimension treeDimension : dimensionsMap.getDimensions()) {
            // Each element ID from the parameter is resolved to its Identifiable through the
            // current IdentifiableManager.
            Identifiable value = IdentifiableManager.current().getIdentifiableThrowRuntimeException(dimensionsMap.getDimensionElement(treeDimension));
            ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).put(treeDimension, value);
        } 
    }

    /**
     * E.g. an entry of some dimension to object ID 42 becomes an entry of that dimension to the
     * Identifiable with ID 42; an empty map gives an empty key.
     */
    public DimensionKey(@NotNull Map<TreeDimension, Long> dimensionsMap) {
        super();
        Transaction txn = Transaction.current();
        writeField(new PersistentHashMap<TreeDimension, Identifiable>(), /* field index: */ dimensionsIndex, txn);
        Set<Map.Entry<TreeDimension, Long>> entrySet = dimensionsMap.entrySet();
        for (Map.Entry<TreeDimension, Long> entry : entrySet) {
            Identifiable value = IdentifiableManager.current().getIdentifiableThrowRuntimeException(entry.getValue());
            ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).put(entry.getKey(), value);
        }           
    }

    public DimensionKey(LNElement parent) {
        super();
        Transaction txn = Transaction.current();
        writeField(new PersistentHashMap<TreeDimension, Identifiable>(), /* field index: */ dimensionsIndex, txn);
        List<LNElement> dimensionsMap = parent.getChildren("DimensionKeyValuePair");
        // Unlike the two map constructors, the XML form must hold at least one pair.
        if(dimensionsMap.isEmpty()) {
            throw new IllegalArgumentException("Invalid DimensionKey entry");
        }
        for(LNElement dimensionMapPair : dimensionsMap) {
            // Reads the constant name that getLNXMLElement writes with name().
            TreeDimension treeDimension = TreeDimension.valueOf(XMLUtil.getString(dimensionMapPair, "keyType"));
            // The object ID in valueOID is resolved through the XML restore context.
            Identifiable value = XMLRestoreContext.getIdentifiableThrowRuntimeException(dimensionMapPair, "valueOID");
            ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).put(treeDimension, value);
        }           
    }

    /**
     * Returns the dimension element for the provided dimension key.
     * 
     * @param dimension
     *            the dimension which value should be returned.
     * @return dimension element for the provided dimension.
     */
    public @NotNull Identifiable getDimensionElement(TreeDimension dimension) {
        Transaction txn = Transaction.current();
        // The check runs only when assertions are enabled; callers must pass a dimension that is a
        // key of the map.
        assert ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).containsKey(dimension);
        return ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).get(dimension);
    }

    /*
     * Returns an unmodifiable view of the dimension map
     */
    public Map<TreeDimension, Identifiable> getDimensions() {
        Transaction txn = Transaction.current();
        // Read-only view of the stored map for the current transaction.
        return Collections.unmodifiableMap(((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)));
    }

    public Map<TreeDimension, Long> createDimensionsMap() {
        Transaction txn = Transaction.current();
        // The new HashMap is filled by the next line, so changes to it do not reach the stored
        // map.
        final Map<TreeDimension, Long> map = new HashMap<>();
        ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).forEach((e, i) -> map.put(e, i.getObjectID()));
        return map;
    }

    public Map<TreeDimension, URIPath> createURIPathDimensionsMap() {
        Transaction txn = Transaction.current();
        // Same as createDimensionsMap, but each element becomes its URI path.
        final Map<TreeDimension, URIPath> map = new HashMap<>();
        ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).forEach((e, i) -> map.put(e, IdentifiableUtil.getURIPath(i)));
        return map;
    }

    // === equals and hashCode methods: === //

    @Override
    public boolean equals(Object obj) {
        Transaction txn = Transaction.current();
        if (this == obj)
            return true;
        // Comparing classes means an instance of a subclass is never equal to a DimensionKey.
        if (obj == null || getClass() != obj.getClass())
            return false;
        DimensionKey that = (DimensionKey) obj;
        // Both maps are read in the same transaction, so a key is compared with the other key's
        // state in that transaction.
        return ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn))
                .equals(((PersistentMap<TreeDimension, Identifiable>) that.readField(dimensionsIndex, txn)));
    }

    @Override
    public int hashCode() {
        Transaction txn = Transaction.current();
        // Taken from the same map that equals compares, so equal keys get equal hash codes.
        return ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).hashCode();
    }

    // === LN-specific methods: === //
    
    public boolean pendingReferencesAllowed() {
        return false;
    }  
    
    void registerListeners(ListenerRegistrationHelper listenerRegistrationHelper) {
        Transaction txn = Transaction.current();
        // Registers listeners for every Identifiable the key refers to; the dimensions themselves
        // are not registered.
        listenerRegistrationHelper.registerAll(((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).values());
    }

    boolean containsIdentifiable(Identifiable idbElement) {
        Transaction txn = Transaction.current();
        // Searches the values, so it tells whether any dimension of this key points at the
        // element.
        return ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).values().contains(idbElement);
    }
    
    public LNElement getLNXMLElement(String name) {  
        Transaction txn = Transaction.current();
        LNElement parent = new LNElement(name);
        // Pairs are written in the map's iteration order; the XML constructor does not depend on
        // that order.
        for (Map.Entry<TreeDimension, Identifiable> mapEntry : ((PersistentMap<TreeDimension, Identifiable>) readField(dimensionsIndex, txn)).entrySet()) {
            LNElement child = new LNElement("DimensionKeyValuePair");
            child.setAttribute("keyType", mapEntry.getKey().name());
            // Stores only the object ID; loading resolves it back to the Identifiable at that
            // time.
            child.setAttribute("valueOID", XMLUtil.toString(mapEntry.getValue().getObjectID()));
            parent.addChild(child);
        }
        return parent;
    }
  
    /**
     * Only index 0 is valid; any other index throws, just like the other _ln_ methods.
     */
    public Object _ln_getFieldValue(int ln_fieldValueIndex) {
        switch(ln_fieldValueIndex) {
            case 0:
                return dimensions; 
            default:
                throw new IllegalStateException("wrong index: "+ln_fieldValueIndex);
        }
    }

    public void _ln_setFieldValue(int ln_fieldValueIndex, Object ln_object) {
        switch(ln_fieldValueIndex) {
            case 0:
                dimensions = (PersistentMap<TreeDimension,Identifiable>) ln_object; 
                return;
            default:
                throw new IllegalStateException("wrong index: "+ln_fieldValueIndex);
        }
    }
  
    @Override
    public int _ln_getFieldCount() { 
        return 1; 
    } 

    public String _ln_getFieldName(int fieldValueIndex) {
        switch(fieldValueIndex) {
            case 0:     return "dimensions";         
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

    /**
     * Reads a field of this class through the change manager of the transaction.
     */
    private Object readField(int fieldIndex, Transaction txn) { 
        // Uses the index as given, since no superclass fields come before it.
        return _ln_getChangeManager(txn).getFieldValue(this, fieldIndex, txn);
    }
    
    private void writeField(Object newValue, int fieldIndex, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, fieldIndex, newValue, txn);
    } 
    
    private Object readSwap(int fieldIndex, Transaction txn) {
        // Swap data, unlike readField, is addressed with the superclass field count added.
        return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    } 
    
    private void writeSwap(Object newValue, int fieldIndex, Transaction txn) {
        txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data)newValue);
    }
    
    /**
     * Constructors for log replay and snapshot loading only pass the element to the superclass.
     */
    public DimensionKey(LogConstructorElement element) {
        super(element);
    }
    
    public DimensionKey(InstanceConstructorElement element) {
        super(element);
    }
}
