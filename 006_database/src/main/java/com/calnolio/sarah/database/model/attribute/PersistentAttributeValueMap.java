/*
 * Stores, for one attributable object, a transactional map from attribute keys and "uilocale_"
 * keys to wrapped persistent values, plus a NameData built from those values and the
 * attributable's global name. All three fields are read and written through readField/writeField,
 * which go through the current Transaction's change manager, while the _ln_ methods expose the
 * same three slots to the persistence framework. After a change, renameKey, removeKey and
 * replaceValueMap call refreshName so nameData follows the values. The one exception is when
 * replaceValueMap empties the map: it then hands the map to AttributeValuePersistenceManager for
 * removal instead. toXmlElement and createAttributeValueMap share one ValueEntry layout and one
 * set of type codes, so an exported element can be read back by the XML constructor.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.Indexable;
import com.calnolio.identifiable.database.model.util.SimplePersistentObject;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIUnicodeBuilder;
import ln.base_data.locale.LanguageTag;
import ln.base_data.locale.UILanguages;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.base_util.StringUtil;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.veto.RestrictedWriteAccess;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Persistent map of the attribute values and UILocale values of an Attributable.
 */
public class PersistentAttributeValueMap extends DefaultPersistentObject implements Indexable, RestrictedWriteAccess, DefaultObjectGraphMember {

    /**
     * Held only as a framework slot; the methods here reach it through readField(valueMapIndex),
     * so they see the current transaction's value rather than this field directly.
     */
    private PersistentMap<String, SimplePersistentObject> valueMap;

    private Attributable attributable;

    /**
     * Like the other two fields, it is written only through writeField and the framework's
     * _ln_setFieldValue.
     */
    @SuppressWarnings("unused")
    private NameData nameData;

    /**
     * Slot numbers passed to readField/writeField; they must match the case numbers in
     * _ln_getFieldValue, _ln_setFieldValue and _ln_getFieldName.
     */
    private static int valueMapIndex = 0;
    private static int attributableIndex = 1;
    private static int nameDataIndex = 2;
    private static int unusedIndex = 3;

    /**
     * Suffix that stripLocaleSuffix cuts from the end of the en_US value during XML loading.
     */
    private static String localeSuffix = "(" + UILocale.English_US.getKey() + ")";
    /**
     * Map keys for the en_US and en_GB values, built with the same "uilocale_" prefix that the
     * other methods use to tell locale entries from attribute entries.
     */
    private static String englishUsLocaleKey = "uilocale_" + UILocale.English_US.getKey();
    private static String englishGbLocaleKey = "uilocale_" + UILocale.English_GB.getKey();

    /**
     * Starts with an empty map and Name.NIL as name data; nameData is not rebuilt here, so it
     * stays NIL until a mutator calls refreshName.
     */
    PersistentAttributeValueMap(Attributable attrContext) {
        writeField(new PersistentHashMap<String, SimplePersistentObject>(), valueMapIndex);
        writeField(Name.NIL, nameDataIndex);
        writeField(attrContext, attributableIndex);
    }

    /**
     * A missing map counts as an empty value set: null with {} gives true, null with any entry
     * gives false. Otherwise it compares against the unwrapped copy from getValueMap, so the
     * caller's map must hold plain values, not SimplePersistentObject wrappers.
     */
    static boolean matchesValueMap(PersistentAttributeValueMap valueMapObject, Map<String, Object> values) {
        if (valueMapObject == null && values.isEmpty()) {
            return true;
        }
        if (valueMapObject == null) {
            return false;
        }
        return values.equals(valueMapObject.getValueMap());
    }

    /**
     * This object counts as live only if the index of ModelRoot.current() lists it for its
     * attributable; the modelRoot argument is not consulted. The comparison is by identity,
     * because equals would also match any other map object of the same attributable.
     */
    public boolean isDeleted(AbstractModelRoot modelRoot) {
        Iterator iter = ModelRoot.current().getIndexManager().getPersistentAttributeValueMapIndex().getElements((Attributable) readField(attributableIndex));
        while (iter.hasNext()) {
            Object attrValueMapObj = iter.next();
            if (attrValueMapObj == this) {
                return false;
            }
        }
        return true;
    }

    /**
     * attributable is only set inside loadFromElement, before the refreshName call there reads it;
     * an IdentifiableNotFoundException from resolving identifiableOID propagates out of this
     * constructor.
     */
    PersistentAttributeValueMap(LNElement attributeValueMapElement, Map<String, PersistentAttribute> attributeMap, boolean englishUSHandlingOnly) throws IdentifiableNotFoundException {
        writeField(new PersistentHashMap<String, SimplePersistentObject>(), valueMapIndex);
        writeField(Name.NIL, nameDataIndex);
        loadFromElement(attributeValueMapElement, attributeMap, englishUSHandlingOnly);
    }

    /**
     * Equality depends only on the attributable, not on the values, so two maps with different
     * contents for the same attributable are equal; hashCode follows the same rule.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PersistentAttributeValueMap pobj = (PersistentAttributeValueMap) o;

        return readField(attributableIndex).equals(pobj.readField(attributableIndex));
    }

    public int hashCode() {
        return readField(attributableIndex).hashCode();
    }

    /**
     * @return the name data built from the values of this map
     */
    public NameData getNameData() {
        return (NameData) readField(nameDataIndex);
    }

    /**
     * @return an unmodifieableMap of all attribute key-value objects
     */
    @SuppressWarnings("unchecked")
    public Map<String, SimplePersistentObject> getUnmodifiableValueMap() {
        // The view wraps the map read at call time, and its values are still
        // SimplePersistentObject wrappers; getValueMap gives plain values instead.
        return Collections.unmodifiableMap((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex));
    }

    /**
     * @return true means that this object can be altered (by setters).
     * @see RestrictedWriteAccess
     */
    public boolean allowsWriteAccess() {
        // Write permission and ID are taken from the attributable, so this map has no write rule
        // or ID of its own.
        return ((Attributable) readField(attributableIndex)).allowsWriteAccess();
    }

    /**
     * @return whatever the containing identifiable returns for its ID.
     */
    public long getID() {
        return ((Attributable) readField(attributableIndex)).getID();
    }

    /**
     * Returns a copy of the values of this object, keyed by attribute key or UILocale key.
     * @return value Map
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getValueMap() {
        // Each wrapper is unwrapped with getValue into a fresh HashMap, so changes to the result
        // do not reach the persistent map.
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, SimplePersistentObject> entry : ((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex)).entrySet()) {
            map.put(entry.getKey(), entry.getValue().getValue());
        }
        return map;
    }

    /**
     * Returns the Attributable of this object
     * @return Attributable
     */
    public Attributable getAttributable() {
        return (Attributable) readField(attributableIndex);
    }

    /**
     * Renames the key/locale for the values of this object
     * @param oldKey
     * @param newKey
     * @return true if successful
     */
    @SuppressWarnings("unchecked")
    boolean renameKey(String oldKey, String newKey) {
        // The same wrapper object is moved, not re-created; if newKey already has an entry, put
        // replaces it. When oldKey is absent nothing changes and nameData is not rebuilt.
        SimplePersistentObject objkey = ((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex)).remove(oldKey);
        if (objkey != null) {
            ((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex)).put(newKey, objkey);
            refreshName();
            return true;
        }
        return false;
    }

    /**
     * Removes a key/locale for the values of this object
     * @param key to be removed
     * @return true if successful
     */
    boolean removeKey(String key) {
        // Unlike replaceValueMap, this keeps an emptied map rather than removing it through
        // AttributeValuePersistenceManager; refreshName then rebuilds the name from no values.
        boolean ok = ((PersistentMap) readField(valueMapIndex)).remove(key) != null;
        if (ok) {
            refreshName();
        }
        return ok;
    }

    /**
     * Replaces this PAVO's whole data table with supplied data
     * @return true if valueMap is Empty afterwards
     */
    @SuppressWarnings("unchecked")
    boolean replaceValueMap(Map<String, Object> map) {
        // attrs limits which attribute keys are accepted for this attributable's dimension type,
        // while attrMap resolves a key to its attribute.
        List attrs = ModelRoot.current().getAttributeModel().getAllAttributesAssignedToAttributableDimension(((Attributable) readField(attributableIndex)).getAttributableDimensionType());
        Map<String, PersistentAttribute> attrMap = ModelRoot.current().getAttributeModel().buildAttributeMap();

        ((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex)).clear();

        // Old entries are cleared before this loop, so if an attribute value is a non-Name Data,
        // the exception leaves the map cleared and only partly refilled.
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            String key = entry.getKey();
            Object value = entry.getValue();

            // key2 holds the value to store, not a key; it stays null, and the entry is dropped,
            // when the key names an attribute outside attrs, including a key that attrMap does not
            // know.
            Object key2 = null;
            // A locale entry stores a Name's string or passes a String through
            // XMLUtil.enhanceName; a value of any other type fails the String cast.
            if (key.startsWith("uilocale_")) {
                // handle UILOCALE Keys
                //just store the value
                if (value instanceof Name) {
                    key2 = ((Name) value).stringValue();
                } else {
                    key2 = XMLUtil.enhanceName((String) value);
                }
            } else {
                // handle attribute Keys
                PersistentAttribute attribute = attrMap.get(key);
                if (attrs.contains(attribute)) {
                    //check for NameData
                    if (value instanceof Data) {
                        // A Name is turned into its string before enhanceKeyName; any other Data
                        // value throws IllegalArgumentException.
                        if (value instanceof Name) {
                            value = ((Name) value).stringValue();
                        } else {
                            throw new IllegalArgumentException("No data value allowed: " + ((Data) value).getDataType());
                        }
                    }
                    key2 = attribute.enhanceKeyName(value);
                }
            }

            if (key2 != null) {
                ((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex)).put(key, PersistenceManager.current().makePersistent(key2));
            }
        }

        // An empty result removes the whole map for the attributable and returns true, without
        // rebuilding the name or sending an event. Otherwise the name is rebuilt and an
        // AttributeValueChangeEvent carries the unwrapped copy of the new values.
        if (((PersistentMap) readField(valueMapIndex)).isEmpty()) {
            AttributeValuePersistenceManager.removeAttributeValueMap((Attributable) readField(attributableIndex));
            return true;
        } else {
            //rebuild the name data
            refreshName();

            //notify about the changed values
            NotificationHandler.current().schedule(new AttributeValueChangeEvent(AttributeValueNotificationKey.instance, (Attributable) readField(attributableIndex), getValueMap()));

        }
        return false;
    }

    /**
     * Rebuild name table in this attribute value map according to the corresponding attributable type.
     */
    void refreshName() {
        // Only the two listed types rebuild the name; the switch has no default, so any other type
        // leaves nameData unchanged.
        AttributableType attributableType = ((Attributable) readField(attributableIndex)).getAttributableType();
        switch (attributableType) {
            case ATTRIBUTE_BASED_ATTRIBUTABLE:
                rebuildNameAndAttributes();
                break;
            case LOCALE_BASED_ATTRIBUTABLE:
                rebuildLocaleName();
                break;
        }
    }

    /**
     * Writes identifiableOID, the encoded nameData and one ValueEntry per entry. Locale values are
     * written as strings and attribute values by the attribute's type code, the same codes
     * createAttributeValueMap reads back. Each non-locale key must be present in mAllAttributes,
     * and an unknown type code throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    LNElement toXmlElement(String elementName, Map<String, PersistentAttribute> mAllAttributes) {
        LNElement xmlElement = new LNElement(elementName);
        xmlElement.setAttribute("identifiableOID", XMLUtil.toString(((Attributable) readField(attributableIndex)).getObjectID()));
        xmlElement.setAttribute("nameData", Encodings.encodeToXML((NameData) readField(nameDataIndex)));
        for (Map.Entry<String, SimplePersistentObject> entry : ((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex)).entrySet()) {
            LNElement valueEntryElement = new LNElement("ValueEntry");
            valueEntryElement.setAttribute("key", XMLUtil.toString(entry.getKey()));
            if (entry.getKey().startsWith("uilocale_")) {
                //localevalue
                valueEntryElement.setAttribute("value", XMLUtil.toString((String) entry.getValue().getValue()));
            } else {
                //PersistentAttribute
                PersistentAttribute attr = mAllAttributes.get(entry.getKey());
                switch (attr.getType()) {
                    case 1:
                        // string value
                        valueEntryElement.setAttribute("value", XMLUtil.toString((String) entry.getValue().getValue()));
                        break;
                    case 2:
                        // long value
                        valueEntryElement.setAttribute("value", XMLUtil.toString(((Long) entry.getValue().getValue()).longValue()));
                        break;
                    // The stored value is turned into a string and decoded as a day; a NIL date is
                    // written as an empty string, any other date as getDateAsInteger.
                    case 4:
                        // date value
                        Date date = LisaTimeLegacyUtil.decodeDayToDate("" + entry.getValue().getValue());
                        valueEntryElement.setAttribute("value", date.isNIL() ? "" : XMLUtil.toString(date.getDateAsInteger()));
                        break;
                    case 3:
                        // double value
                        valueEntryElement.setAttribute("value", XMLUtil.toString(((Double) entry.getValue().getValue()).doubleValue()));
                        break;
                    case 5:
                        // boolean value
                        valueEntryElement.setAttribute("value", XMLUtil.toString(((Boolean) entry.getValue().getValue()).booleanValue()));
                        break;
                    default:
                        throw new IllegalArgumentException("snh: unknown attribute type: " + attr.getType());
                }
            }
            xmlElement.addChild(valueEntryElement);
        }
        return xmlElement;
    }

    /**
     * Rebuild name according to available locales of PAVO belonging to the attributable
     */
    @SuppressWarnings("unchecked")
    private void rebuildLocaleName() {
        // With no values the name is just the attributable's global name; otherwise the texts for
        // each language are added to that global name.
        if (((PersistentMap) readField(valueMapIndex)).isEmpty()) {
            writeField(UIName.GLOBAL(((Attributable) readField(attributableIndex)).getGlobalName()), nameDataIndex);
        } else {
            UIUnicodeBuilder.TextPart nameSnippet = UIName.nameGlobal(((Attributable) readField(attributableIndex)).getGlobalName().stringValue());
            // Languages are visited in the order getAllLanguages returns; a language gets a text
            // only if its locale key has a non-empty String value, and map keys that match no
            // language are not used.
            for (LanguageTag languageTag : UILanguages.getAllLanguages()) {
                String key = ModelLocaleManager.getUILocaleKey(languageTag);
                SimplePersistentObject uivalue = ((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex)).get(key);
                if (uivalue == null) {
                    continue;
                }
                Object strvalue = uivalue.getValue();
                if (!(strvalue instanceof String) || ((String) strvalue).isEmpty()) {
                    continue;
                }
                nameSnippet.text(languageTag, (String) strvalue);
            }
            writeField(nameSnippet.build(), nameDataIndex);
        }
    }

    /**
     * Rebuild name and attributes according to attributable type
     */
    @SuppressWarnings("unchecked")
    private void rebuildNameAndAttributes() {
        //add all attributes
        List<PersistentAttribute> attrs = ModelRoot.current().getAttributeModel().getAttributes(true);
        // Pairs are collected in the order of getAttributes(true), skipping attributes with no
        // entry and any value that is not a String, so Long, Double or Boolean values never reach
        // the name data.
        ILinkedMapBuilder<Text, Text> attributesBuilder = ILinkedMapBuilder.of();
        for (PersistentAttribute attr : attrs) {
            SimplePersistentObject attrValuePO = ((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex)).get(attr.getKey());
            if (attrValuePO != null) {
                Object attrValue = attrValuePO.getValue();
                if (attrValue instanceof String) {
                    attributesBuilder.inject(Text.safeValueOf(attr.getKey()), Text.safeValueOf((String) attrValue));
                }
            }
        }
        //now add name
        Name name = ((Attributable) readField(attributableIndex)).getGlobalName();
        // Four cases pick the form: a NIL name with pairs {color → red} gives valueOf(Name.NIL,
        // pairs), a name without pairs gives valueOf(name), and neither name nor pairs gives
        // NameAndAttributes.NIL.
        if (name.isNIL() && attributesBuilder.isEmpty()) {
            writeField(NameAndAttributes.NIL, nameDataIndex);
        } else if (name.isNIL() && !attributesBuilder.isEmpty()) {
            writeField(NameAndAttributes.valueOf(Name.NIL, attributesBuilder.build()), nameDataIndex);
        } else if (attributesBuilder.isEmpty()) {
            writeField(NameAndAttributes.valueOf(name), nameDataIndex);
        } else {
            writeField(NameAndAttributes.valueOf(name, attributesBuilder.build()), nameDataIndex);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadFromElement(LNElement cntElement, Map<String, PersistentAttribute> attrs, boolean englishUSHandlingOnly) throws IdentifiableNotFoundException {
        // attributable is written first, because refreshName at the end of this method reads its
        // type and global name.
        long oid = XMLUtil.getLong(cntElement, "identifiableOID");
        IdentifiableManager mgr = IdentifiableManager.current();
        Attributable attributable = (Attributable) mgr.getIdentifiable(oid);
        writeField(attributable, attributableIndex);

        Map<String, Object> valueMap = createAttributeValueMap(cntElement, attrs);

        // fillDefaultLocale runs before stripLocaleSuffix, so an en_GB value copied into en_US
        // also loses the suffix.
        if (englishUSHandlingOnly) {
            //add en_GB value if there is no US value

            fillDefaultLocale(valueMap);
            stripLocaleSuffix(valueMap);
        }

        // Each plain value is wrapped through PersistenceManager.makePersistent before it enters
        // the persistent map.
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            ((PersistentMap<String, SimplePersistentObject>) readField(valueMapIndex)).put(entry.getKey(), PersistenceManager.current().makePersistent(entry.getValue()));
        }

        // A stored nameData is decoded and used as is, without checking it against the loaded
        // values; only elements without one get a rebuilt name.
        if (XMLUtil.containsAttribute(cntElement, "nameData")) {
            String encodedName = XMLUtil.getString(cntElement, "nameData", "");
            NameData nameData = (NameData) Encodings.decodeFromXML(encodedName);
            writeField(nameData, nameDataIndex);
        } else {
            refreshName();
        }
    }

    /**
     * Locale values stay strings; attribute values are parsed by type code: 1 String, 2 Long, 3
     * Double, 4 date as integer, 5 boolean defaulting to false. Each non-locale key must be in
     * attrs, an unknown code throws, and a repeated key keeps the later ValueEntry's value.
     */
    public static Map<String, Object> createAttributeValueMap(LNElement cntElement, Map<String, PersistentAttribute> attrs) {
        Map<String, Object> valueMap = new HashMap<String, Object>();
        List attrValueList = cntElement.getChildren("ValueEntry");
        for (Object aXObj : attrValueList) {
            LNElement avElement = (LNElement) aXObj;
            String key = XMLUtil.getString(avElement, "key");
            Object attrValue = null;
            if (key.startsWith("uilocale_")) {
                //locale handling
                attrValue = XMLUtil.getString(avElement, "value");
            } else {
                PersistentAttribute attr = attrs.get(key);
                switch (attr.getType()) {
                    case 1:
                        attrValue = XMLUtil.getString(avElement, "value");
                        break;
                    case 2:
                        attrValue = XMLUtil.getLong(avElement, "value");
                        break;
                    case 4:
                        Date date = LisaTimeLegacyUtil.decodeDayToDate(XMLUtil.getString(avElement, "value"));
                        attrValue = date.getDateAsInteger();
                        break;
                    case 3:
                        attrValue = XMLUtil.getDouble(avElement, "value");
                        break;
                    case 5:
                        attrValue = XMLUtil.getBoolean(avElement, "value", false);
                        break;
                    default:
                        throw new IllegalArgumentException("snh: unknown attribute type: " + attr.getType());
                }
            }
            valueMap.put(key, attrValue);
        }
        return valueMap;
    }

    /**
     * If the US locale value is empty, set US locale = GB locale.
     */
    private static void fillDefaultLocale(Map<String, Object> valueMapInserter) {
        // en_US is filled from en_GB only when en_US is empty by StringUtil.isEmpty and an en_GB
        // entry exists; an existing en_US value is left alone.
        if (StringUtil.isEmpty((String) valueMapInserter.get(englishUsLocaleKey))) {
            String englishGb = (String) valueMapInserter.get(englishGbLocaleKey);
            if (englishGb != null)
                valueMapInserter.put(englishUsLocaleKey, englishGb);
        }

    }

    /**
     * Only the en_US entry is touched: the text before the last occurrence of localeSuffix is kept
     * and trimmed, so "Red " followed by the suffix becomes "Red".
     */
    private static void stripLocaleSuffix(Map<String, Object> valueMapInserter) {
        String englishUs = (String) valueMapInserter.get(englishUsLocaleKey);
        if (englishUs != null && englishUs.endsWith(localeSuffix)) {
            // strip the locale suffix from the US value
            String strippedEnglishUS = englishUs.substring(0, englishUs.lastIndexOf(localeSuffix)).trim();
            valueMapInserter.put(englishUsLocaleKey, strippedEnglishUS);
        }
    }


    /**
     * Index 0 maps to valueMap, 1 to attributable and 2 to nameData; any other index throws
     * IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    public Object _ln_getFieldValue(int fieldIndex) {
        switch (fieldIndex) {
            case 0: return valueMap;
            case 1: return attributable;
            case 2: return nameData;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }
    public void _ln_setFieldValue(int fieldIndex, Object value) {
        switch (fieldIndex) {
            case 0: valueMap = (PersistentMap) value; break;
            case 1: attributable = (Attributable) value; break;
            case 2: nameData = (NameData) value; break;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }
    /**
     * Reports three fields, matching the three cases handled by the getter, setter and name
     * methods.
     */
    public int _ln_getFieldCount() {
        return 3;
    }
    public String _ln_getFieldName(int fieldIndex) {
        switch (fieldIndex) {
            case 0: return "valueMap";
            case 1: return "attributable";
            case 2: return "nameData";
            default: throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    /**
     * None of the three fields is a swapped field, so none is read through readSwapField or
     * writeSwapField.
     */
    public boolean _ln_isSwappedField(int fieldIndex) {
        switch (fieldIndex) {
            case 0: return false;
            case 1: return false;
            case 2: return false;
            default: throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    
    /**
     * Reads and writes go through the current transaction's change manager, so each transaction
     * gets its own view of the field.
     */
    private Object readField(int fieldIndex) {
        final Transaction transaction = Transaction.current();
        return _ln_getChangeManager(transaction).getFieldValue(this, fieldIndex + 0, transaction);
    }
    
    private void writeField(Object value, int fieldIndex) {
        final Transaction transaction = Transaction.current();
        _ln_getChangeManager(transaction).setFieldValue(this, fieldIndex + 0, value, transaction);
    }
    
    /**
     * Swap slots are numbered after the superclass's fields, at fieldIndex plus
     * super._ln_getFieldCount().
     */
    private Object readSwapField(int fieldIndex) {
        final Transaction transaction = Transaction.current();
        return transaction.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    }
    
    private void writeSwapField(Object value, int fieldIndex) {
        final Transaction transaction = Transaction.current();
        transaction.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * These constructors for the persistence layer write no fields here and leave restoring state
     * to the superclass.
     */
    public PersistentAttributeValueMap(LogConstructorElement element) {
        super(element);
    }

    public PersistentAttributeValueMap(InstanceConstructorElement element) {
        super(element);
    }
}
