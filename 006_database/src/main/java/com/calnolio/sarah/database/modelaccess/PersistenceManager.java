/*
 * Turns XML elements into model objects and converts plain Java values to and from the simple
 * persistent wrappers kept in the model. Nodes are created from the node type an element names,
 * other objects through a public constructor of the named class that takes the element. The single
 * instance owns an XMLSupport, which writes maps of wrappers as XML and, when reading them back,
 * rebuilds plain values and passes them through the outer makePersistent. Wrapping goes through
 * makePersistent, and unwrapping through makeSerializable or XMLSupport.
 */
package com.calnolio.sarah.database.modelaccess;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.legacy.XMLLegacyTreeUtil;
import com.calnolio.sarah.database.model.util.BooleanPersistentObject;
import com.calnolio.sarah.database.model.util.BytePersistentObject;
import com.calnolio.sarah.database.model.util.CharPersistentObject;
import com.calnolio.sarah.database.model.util.DataPersistentObject;
import com.calnolio.sarah.database.model.util.DoublePersistentObject;
import com.calnolio.sarah.database.model.util.FloatPersistentObject;
import com.calnolio.sarah.database.model.util.IntegerPersistentObject;
import com.calnolio.sarah.database.model.util.LongPersistentObject;
import com.calnolio.sarah.database.model.util.PlainPersistentObject;
import com.calnolio.sarah.database.model.util.ShortPersistentObject;
import com.calnolio.sarah.database.model.util.StringPersistentObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates model objects from XML and converts plain values to and from the simple persistent
 * objects stored in the model.
 */
public final class PersistenceManager {

    /**
     * The attribute of an element that names the Java class of the object written to it.
     */
    public static final String ATTRIBUTE_JAVA_CLASS_NAME = "javaClassName";

    /**
     * The only instance, returned by current; it also owns the one XMLSupport.
     */
    private static final PersistenceManager INSTANCE = new PersistenceManager();

    /**
     * XMLSupport is an inner class, so it needs this instance, whose makePersistent it calls when
     * reading a map.
     */
    private final XMLSupport xmlSupport = new XMLSupport();

    private PersistenceManager() {
    }

    public static PersistenceManager current() {
        return INSTANCE;
    }

    /**
     * Reading the type of node an element describes.
     */
    public static final class Helper {

        private Helper() {
        }

        /**
         * The type from the attribute "nodeTypeID"; for elements of older files the type that stands
         * for their Java class name. NIL when neither is known.
         */
        public static NodeID getNodeID(@NotNull LNElement element) {
            // When an element has both attributes, "nodeTypeID" wins over the Java class name.
            if (XMLUtil.containsAttribute(element, "nodeTypeID")) {
                try {
                    // A type that cannot be decoded ends as an unchecked IllegalArgumentException
                    // around the InvalidDataException.
                    return NodeID.TYPE.decode(XMLUtil.getString(element, "nodeTypeID"));
                } catch (InvalidDataException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            // With null as the default, an element lacking both attributes gives NIL instead of
            // failing here.
            String className = XMLUtil.getString(element, ATTRIBUTE_JAVA_CLASS_NAME, null);
            return className == null ? NodeID.NIL : XMLLegacyTreeUtil.getNodeID(className);
        }
    }

    /**
     * A node of the type the element describes, read from it.
     */
    public static Node newNode(@NotNull LNElement element) {
        NodeID nodeID = Helper.getNodeID(element);
        // NIL means no type is known, so there is nothing that could create the node.
        if (nodeID.isNIL()) {
            throw new IllegalArgumentException("No node type for element: " + element);
        }
        try {
            // The node is built by the meta info of its type from the same element; a
            // DecodingException becomes an IllegalStateException.
            return NodeMetaInfo.getNodeMetaInfo(nodeID).createNode(element);
        } catch (DecodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An object of the class the element names, made by its constructor taking the element.
     */
    public static Object newInstance(@NotNull LNElement element) {
        String className = XMLUtil.getString(element, ATTRIBUTE_JAVA_CLASS_NAME);
        try {
            // getConstructor finds only a public constructor taking an LNElement; a missing class,
            // a missing constructor or an exception thrown inside the constructor are all
            // ReflectiveOperationExceptions and end as an IllegalStateException naming the class.
            return Class.forName(className).getConstructor(LNElement.class).newInstance(element);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    @Nullable
    public SimplePersistentObject makePersistent(@Nullable Object value) {
        // Null stays null, so callers must accept a null key or value.
        if (value == null) {
            return null;
        } else if (value instanceof Boolean) {
            return new BooleanPersistentObject((Boolean) value);
        } else if (value instanceof Byte) {
            return new BytePersistentObject((Byte) value);
        } else if (value instanceof Character) {
            return new CharPersistentObject((Character) value);
        } else if (value instanceof Short) {
            return new ShortPersistentObject((Short) value);
        } else if (value instanceof Integer) {
            return new IntegerPersistentObject((Integer) value);
        } else if (value instanceof Long) {
            return new LongPersistentObject((Long) value);
        } else if (value instanceof Float) {
            return new FloatPersistentObject((Float) value);
        } else if (value instanceof Double) {
            return new DoublePersistentObject((Double) value);
        } else if (value instanceof String) {
            return new StringPersistentObject((String) value);
        } else if (value instanceof Data) {
            return new DataPersistentObject((Data) value);
        } else if (value instanceof PersistentObject) {
            return new PlainPersistentObject((PersistentObject) value);
        }
        throw new IllegalArgumentException("unknown value class: " + value.getClass().getName());
    }

    public PersistentMap<SimplePersistentObject, SimplePersistentObject> makePersistent(@NotNull Map<?, ?> map) {
        // Key and value of each entry are wrapped on their own; an unsupported class throws
        // partway through, and the partly filled result is not returned.
        PersistentMap<SimplePersistentObject, SimplePersistentObject> result = new PersistentHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(makePersistent(entry.getKey()), makePersistent(entry.getValue()));
        }
        return result;
    }

    public HashMap<Serializable, Serializable> makeSerializable(@NotNull Map<?, ?> map) {
        HashMap<Serializable, Serializable> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Every key and value must be a SimplePersistentObject or null, and the value it holds
            // must be Serializable, or a ClassCastException is thrown.
            result.put(valueOf(entry.getKey()), valueOf(entry.getValue()));
        }
        return result;
    }

    @Nullable
    private static Serializable valueOf(@Nullable Object simplePersistentObject) {
        // Unwraps a single wrapper to the value it holds, keeping null as null.
        return simplePersistentObject == null ? null : (Serializable) ((SimplePersistentObject) simplePersistentObject).getValue();
    }

    public XMLSupport getXMLSupport() {
        return xmlSupport;
    }

    /**
     * Writes maps of simple persistent objects as XML: an element "Map" with one "Entry" per entry,
     * key and value each in a "Key" or "Value" child with the attributes "type" and "value".
     */
    public final class XMLSupport {

        private XMLSupport() {
        }

        public LNElement getXMLElement(@NotNull Map<SimplePersistentObject, SimplePersistentObject> map) {
            LNElement result = new LNElement("Map");
            for (Map.Entry<SimplePersistentObject, SimplePersistentObject> entry : map.entrySet()) {
                LNElement entryElement = new LNElement("Entry");
                // The key and the value are written as plain values, each in its own child
                // element.
                entryElement.addChild(valueElement("Key", valueOf(entry.getKey())));
                entryElement.addChild(valueElement("Value", valueOf(entry.getValue())));
                result.addChild(entryElement);
            }
            return result;
        }

        public Map<SimplePersistentObject, SimplePersistentObject> configureMapByXMLElement(@NotNull LNElement element) {
            // With a plain HashMap, when two entries have equal keys the later one wins; the
            // values are wrapped only after all entries are read.
            Map<Object, Object> values = new HashMap<>();
            for (LNElement entryElement : element.getChildren("Entry")) {
                values.put(readValue(entryElement.getChild("Key")), readValue(entryElement.getChild("Value")));
            }
            return makePersistent(values);
        }

        private LNElement valueElement(String name, @Nullable Serializable value) {
            LNElement element = new LNElement(name);
            // Data is stored in its XML encoding and read back with the matching decoding.
            if (value instanceof Data) {
                element.setAttribute("type", "Data");
                element.setAttribute("value", Encodings.encodeToXML((Data) value));
            } else if (value != null) {
                // The type is the simple class name, e.g. Integer 42 is written as type "Integer",
                // value "42", and Long 7 as type "Long", value "7", which are the names readValue
                // switches on.
                element.setAttribute("type", value.getClass().getSimpleName());
                element.setAttribute("value", String.valueOf(value));
            }
            return element;
        }

        @Nullable
        private Object readValue(@Nullable LNElement element) {
            // An element without a type is how a null key or value was written, and a missing
            // child reads the same way.
            if (element == null || !XMLUtil.containsAttribute(element, "type")) {
                return null;
            }
            String value = XMLUtil.getString(element, "value");
            switch (XMLUtil.getString(element, "type")) {
                case "Data":
                    return Encodings.decodeFromXML(value);
                case "Boolean":
                    return Boolean.valueOf(value);
                case "Byte":
                    return Byte.valueOf(value);
                case "Character":
                    // A Character is written as its one-character string; an empty value would
                    // throw here.
                    return value.charAt(0);
                case "Short":
                    return Short.valueOf(value);
                case "Integer":
                    return Integer.valueOf(value);
                case "Long":
                    return Long.valueOf(value);
                case "Float":
                    return Float.valueOf(value);
                case "Double":
                    return Double.valueOf(value);
                case "String":
                    return value;
                default:
                    throw new IllegalArgumentException("unknown value type: " + XMLUtil.getString(element, "type"));
            }
        }
    }
}
