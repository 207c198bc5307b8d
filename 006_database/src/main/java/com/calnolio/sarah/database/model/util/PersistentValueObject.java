/*
 * Holds one value, which may be any boxed primitive, a String or a PersistentObject, in ten
 * nullable slots of a persistent object. The constructors and getValue reach the slots through the
 * change manager of the current Transaction, while the _ln_ methods give index-based access to the
 * plain Java fields behind them. createFromObject picks the matching constructor by the value's
 * runtime type. Each typed constructor clears all ten slots and then fills one, and getValue scans
 * the slots in index order and returns the first non-null one.
 */
package com.calnolio.sarah.database.model.util;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

/**
 * After any typed constructor at most one slot is non-null, because each constructor clears all
 * ten slots before writing its own.
 */
@Persistent
final public class PersistentValueObject extends DefaultPersistentObject implements DefaultObjectGraphMember {
    /**
     * Backing fields in index order 0 to 9, matching the static indices below and the switch cases
     * of the _ln_ methods. The constructors and getValue reach them only through readField and
     * writeField.
     */
    private Float floatValue;
    private Double doubleValue;
    private Byte byteValue;
    private Short shortValue;
    private Integer intValue;
    private Long longValue;
    private String string;
    private Boolean bool;
    private Character charValue;
    private PersistentObject persistentObject;

    /**
     * Chooses a constructor by the runtime class of value. Example: an Integer 7 goes to the
     * Integer constructor, so slot 4 holds 7 and getValue returns 7. The null test comes after the
     * instanceof tests, which are all false for null, so null yields an object with every slot
     * empty. Any other type, such as a java.util.Date, throws RuntimeException naming its class.
     */
    static public PersistentValueObject createFromObject(Object value) {
        if (value instanceof Float) {
            return new PersistentValueObject((Float) value);
        }
        else if (value instanceof Double) {
            return new PersistentValueObject((Double) value);
        }
        else if (value instanceof Byte) {
            return new PersistentValueObject((Byte) value);
        }
        else if (value instanceof Short) {
            return new PersistentValueObject((Short) value);
        }
        else if (value instanceof Integer) {
            return new PersistentValueObject((Integer) value);
        }
        else if (value instanceof Long) {
            return new PersistentValueObject((Long) value);
        }
        else if (value instanceof String) {
            return new PersistentValueObject((String) value);
        }
        else if (value instanceof Boolean) {
            return new PersistentValueObject((Boolean) value);
        }
        else if (value instanceof Character) {
            return new PersistentValueObject((Character) value);
        }
        else if (value instanceof PersistentObject) {
            return new PersistentValueObject((PersistentObject) value);
        }

        else if (value == null) {
            return new PersistentValueObject();
        }

        else {
            throw new RuntimeException("unknown value class: " + value.getClass().getName());
        }
    }

    /**
     * Used only by createFromObject for a null value. It writes null into all ten slots through
     * the current transaction's change manager, so getValue returns null.
     */
    private PersistentValueObject() {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
    }

    /**
     * Like every typed constructor below, this clears all ten slots first and then writes the
     * argument into its own slot. A null argument therefore gives the same empty object as the
     * private constructor.
     */
    public PersistentValueObject(Float value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        // Written last, after the clearing, so this slot keeps the value; if the order were
        // reversed, the clear of floatIndex would overwrite it.
        this.writeField(value, floatIndex, t);
    }

    public PersistentValueObject(Double value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        this.writeField(value, doubleIndex, t);
    }

    public PersistentValueObject(Byte value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        this.writeField(value, byteIndex, t);
    }

    public PersistentValueObject(Short value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        this.writeField(value, shortIndex, t);
    }

    public PersistentValueObject(Integer value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        this.writeField(value, intIndex, t);
    }

    public PersistentValueObject(Long value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        this.writeField(value, longIndex, t);
    }

    public PersistentValueObject(String value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        this.writeField(value, stringIndex, t);
    }

    public PersistentValueObject(Boolean value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        this.writeField(value, boolIndex, t);
    }

    public PersistentValueObject(Character value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        this.writeField(value, charIndex, t);
    }

    /**
     * A PersistentObject value goes into slot 9, the last slot that getValue checks.
     */
    public PersistentValueObject(PersistentObject value) {
        Transaction t = Transaction.current();
        this.writeField(null, floatIndex, t);
        this.writeField(null, doubleIndex, t);
        this.writeField(null, byteIndex, t);
        this.writeField(null, shortIndex, t);
        this.writeField(null, intIndex, t);
        this.writeField(null, longIndex, t);
        this.writeField(null, stringIndex, t);
        this.writeField(null, boolIndex, t);
        this.writeField(null, charIndex, t);
        this.writeField(null, persistentObjectIndex, t);
        this.writeField(value, persistentObjectIndex, t);
    }

    /**
     * Reads each slot in index order through the current transaction and returns the first
     * non-null value, so the result's runtime type shows which constructor built the object. Each
     * non-null slot is read twice, once to test it and once to return it. Returns null when all
     * slots are empty.
     */
    public Object getValue() {
        Transaction t = Transaction.current();

        // Slot order sets precedence: if both slot 0 and slot 4 held values, the Float in slot 0
        // would be returned.
        if ((Float) this.readField(floatIndex, t) != null) {
            return (Float) this.readField(floatIndex, t);
        }

        if ((Double) this.readField(doubleIndex, t) != null) {
            return (Double) this.readField(doubleIndex, t);
        }

        if ((Byte) this.readField(byteIndex, t) != null) {
            return (Byte) this.readField(byteIndex, t);
        }

        if ((Short) this.readField(shortIndex, t) != null) {
            return (Short) this.readField(shortIndex, t);
        }

        if ((Integer) this.readField(intIndex, t) != null) {
            return (Integer) this.readField(intIndex, t);
        }

        if ((Long) this.readField(longIndex, t) != null) {
            return (Long) this.readField(longIndex, t);
        }

        if ((String) this.readField(stringIndex, t) != null) {
            return (String) this.readField(stringIndex, t);
        }

        if ((Boolean) this.readField(boolIndex, t) != null) {
            return (Boolean) this.readField(boolIndex, t);
        }

        if ((Character) this.readField(charIndex, t) != null) {
            return (Character) this.readField(charIndex, t);
        }

        if ((PersistentObject) this.readField(persistentObjectIndex, t) != null) {
            return (PersistentObject) this.readField(persistentObjectIndex, t);
        }

        return null;
    }

    /**
     * getValue returns null when every slot is empty, so this returns the text "null" for such
     * an object.
     */
    @Override
    public String toString() {
        return String.valueOf(getValue());
    }

    /**
     * Maps a raw index 0 to 9 to its backing Java field without going through the change manager;
     * any other index throws IllegalStateException.
     */
    public Object _ln_getFieldValue(int rawindex) {
        switch (rawindex) {
            case 0: return this.floatValue;
            case 1: return this.doubleValue;
            case 2: return this.byteValue;
            case 3: return this.shortValue;
            case 4: return this.intValue;
            case 5: return this.longValue;
            case 6: return this.string;
            case 7: return this.bool;
            case 8: return this.charValue;
            case 9: return this.persistentObject;
            default: throw new IllegalStateException("wrong index: " + rawindex);
        }
    }

    /**
     * The write counterpart of _ln_getFieldValue. The cast throws ClassCastException when rawvalue
     * does not fit the slot, for example a String at index 4; null is accepted at every index.
     */
    public void _ln_setFieldValue(int rawindex, Object rawvalue) {
        switch (rawindex) {
            case 0: this.floatValue = (Float)rawvalue;
                break;
            case 1: this.doubleValue = (Double)rawvalue;
                break;
            case 2: this.byteValue = (Byte)rawvalue;
                break;
            case 3: this.shortValue = (Short)rawvalue;
                break;
            case 4: this.intValue = (Integer)rawvalue;
                break;
            case 5: this.longValue = (Long)rawvalue;
                break;
            case 6: this.string = (String)rawvalue;
                break;
            case 7: this.bool = (Boolean)rawvalue;
                break;
            case 8: this.charValue = (Character)rawvalue;
                break;
            case 9: this.persistentObject = (PersistentObject)rawvalue;
                break;
            default: throw new IllegalStateException("wrong index: " + rawindex);
        }
    }

    /**
     * Ten, one per slot; indices passed to the _ln_ methods must stay below this.
     */
    @Override
    public int _ln_getFieldCount() {
        return 10;
    }

    /**
     * Gives the declared Java field name for each index, so a name and its value from
     * _ln_getFieldValue always refer to the same field.
     */
    public String _ln_getFieldName(int rawindex) {
        switch (rawindex) {
            case 0: return "floatValue";
            case 1: return "doubleValue";
            case 2: return "byteValue";
            case 3: return "shortValue";
            case 4: return "intValue";
            case 5: return "longValue";
            case 6: return "string";
            case 7: return "bool";
            case 8: return "charValue";
            case 9: return "persistentObject";
            default: throw new IllegalStateException("wrong index: " + rawindex);
        }
    }

    /**
     * No slot is swapped: all ten indices return false, and any other index throws
     * IllegalStateException.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0: return false;
            case 1: return false;
            case 2: return false;
            case 3: return false;
            case 4: return false;
            case 5: return false;
            case 6: return false;
            case 7: return false;
            case 8: return false;
            case 9: return false;
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * The slot index maps one to one onto the change manager's field index, with no offset.
     */
    private Object readField(int rawindex, Transaction t) {
        return this._ln_getChangeManager(t).getFieldValue(this, rawindex + 0, t);
    }

    private void writeField(Object value, int rawindex, Transaction t) {
        this._ln_getChangeManager(t).setFieldValue(this, rawindex + 0, value, t);
    }

    /**
     * Swap data is addressed past the superclass's field count, so swap index 0 sits right after
     * the inherited fields; writeSwapField casts its value to Data.
     */
    private Object readSwapField(int rawindex, Transaction t) {
        return t.readSwapData(this, rawindex + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int rawindex, Transaction t) {
        t.writeSwapData(this, rawindex + super._ln_getFieldCount(), (Data)value);
    }

    /**
     * Slot indices used by the constructors and getValue; they must match the switch cases in the
     * _ln_ methods.
     */
    private static int floatIndex = 0;
    private static int doubleIndex = 1;
    private static int byteIndex = 2;
    private static int shortIndex = 3;
    private static int intIndex = 4;
    private static int longIndex = 5;
    private static int stringIndex = 6;
    private static int boolIndex = 7;
    private static int charIndex = 8;
    private static int persistentObjectIndex = 9;
    /**
     * One past the last slot index, equal to the field count of 10.
     */
    private static int spareIndex = 10;

    /**
     * Both element constructors pass the element to the superclass constructor and write no slot
     * through the change manager.
     */
    public PersistentValueObject(LogConstructorElement __element) {
        super(__element);
    }

    public PersistentValueObject(InstanceConstructorElement __element) {
        super(__element);
    }
}
