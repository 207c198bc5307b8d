/*
 * Stores the minimum memory, maximum memory and a relative-maximum flag for three client programs,
 * nine values in all, as numbered slots of a transactional persistent object. The public getters
 * and setters reach those slots through getField and setField, which hand the slot index and the
 * current Transaction to the change manager. The _ln_ methods give the persistence layer direct
 * access to the backing Java fields by the same indices. The XML constructor fills every slot from
 * a child element, in either attribute layout, or from DefaultRAMSettings, and getLNElement writes
 * them back in the current layout.
 */
package com.calnolio.sarah.server.config.persistent.memory;

import com.calnolio.sarah.server.config.server.ServerConfigElement;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Persistent root object that contains all minmax memory settings for all clients
 */
public class ClientMemoryConfig extends DefaultPersistentObject implements ServerConfigElement, DefaultObjectGraphMember {
    /**
     * Name of the child element the XML constructor looks for and of the element getLNElement
     * builds; both must agree for a save-then-load round trip to find the settings.
     */
    static String ELEMENT_NAME =  "ClientMemoryConfig";
    /**
     * Backing fields are read only by _ln_getFieldValue and written only by _ln_setFieldValue; the
     * public getters and setters go through the change manager instead of touching them.
     */
    private int atcMinMemoryInMB;
    private int atcMaxMemory;
    private boolean isATCMaxMemoryRelative;
    private int lnfcMinMemoryInMB;
    private int lnfcMaxMemory;
    private boolean isLNFCMaxMemoryRelative;
    private int lnsaMinMemoryInMB;
    private int lnsaMaxMemory;
    private boolean isLNSAMaxMemoryRelative;

    /**
     * Slot indices 0 to 8 are shared by getField, setField and every _ln_ switch; they must stay
     * distinct and below the count of 9 returned by _ln_getFieldCount, or the switches throw
     * IllegalStateException.
     */
    private static final int ATC_MIN_INDEX = 0;
    private static final int ATC_MAX_INDEX = 1;
    private static final int ATC_MAX_RELATIVE_INDEX = 2;
    private static final int LNFC_MIN_INDEX = 3;
    private static final int LNFC_MAX_INDEX = 4;
    private static final int LNFC_MAX_RELATIVE_INDEX = 5;
    private static final int LNSA_MIN_INDEX = 6;
    private static final int LNSA_MAX_INDEX = 7;
    private static final int LNSA_MAX_RELATIVE_INDEX = 8;

    /**
     * Looks for ELEMENT_NAME inside the given config. If the child is present, loadFromXml decides
     * which layout it uses. Otherwise each program gets its DefaultRAMSettings min and max and a
     * non-relative max, so all nine slots hold a value after construction.
     */
    public ClientMemoryConfig(@NotNull LNElement config) {
        super();
        Transaction txn = Transaction.current();
        LNElement e = config.getChild(ELEMENT_NAME);
        if (e != null) {
            loadFromXml(e);
        } else {
            setField(DefaultRAMSettings.ATC.DEFAULT_MIN_MEMORY, ATC_MIN_INDEX, txn);
            setField(DefaultRAMSettings.ATC.DEFAULT_MAX_MEMORY, ATC_MAX_INDEX, txn);
            setField(false, ATC_MAX_RELATIVE_INDEX, txn);
            setField(DefaultRAMSettings.FINANCIAL_CLIENT.DEFAULT_MIN_MEMORY, LNFC_MIN_INDEX, txn);
            setField(DefaultRAMSettings.FINANCIAL_CLIENT.DEFAULT_MAX_MEMORY, LNFC_MAX_INDEX, txn);
            setField(false, LNFC_MAX_RELATIVE_INDEX, txn);
            setField(DefaultRAMSettings.ADMIN_CLIENT.DEFAULT_MIN_MEMORY, LNSA_MIN_INDEX, txn);
            setField(DefaultRAMSettings.ADMIN_CLIENT.DEFAULT_MAX_MEMORY, LNSA_MAX_INDEX, txn);
            setField(false, LNSA_MAX_RELATIVE_INDEX, txn);
        }
    }

    /**
     * Validates the whole triple before writing anything, so if MemoryUtil throws, none of the
     * three slots changes; the UIText label names the program for whatever message validation
     * produces.
     */
    public void setLNFCValues(int minMemory, int maxMemory, boolean isMaxMemoryRelative) {
        Transaction txn = Transaction.current();
        MemoryUtil.validateMemoryValues(minMemory, maxMemory, isMaxMemoryRelative, UIText.DE("CalnoLio.Financial Client"));
        setField(minMemory, LNFC_MIN_INDEX, txn);
        setField(maxMemory, LNFC_MAX_INDEX, txn);
        setField(isMaxMemoryRelative, LNFC_MAX_RELATIVE_INDEX, txn);
    }

    public void setLNSAValues(int minMemory, int maxMemory, boolean isMaxMemoryRelative) {
        Transaction txn = Transaction.current();
        MemoryUtil.validateMemoryValues(minMemory, maxMemory, isMaxMemoryRelative, UIText.DE("CalnoLio.Server Administrator"));
        setField(minMemory, LNSA_MIN_INDEX, txn);
        setField(maxMemory, LNSA_MAX_INDEX, txn);
        setField(isMaxMemoryRelative, LNSA_MAX_RELATIVE_INDEX, txn);
    }

    /**
     * Unlike the two client setters, this one checks through validateServerMemoryValues, so ATC
     * values are held to that method's rules rather than validateMemoryValues.
     */
    public void setATCValues(int minMemory, int maxMemory, boolean isMaxMemoryRelative) {
        Transaction txn = Transaction.current();
        MemoryUtil.validateServerMemoryValues(minMemory, maxMemory, isMaxMemoryRelative, UIText.DE("CalnoLio.AutoTaskClient"));
        setField(minMemory, ATC_MIN_INDEX, txn);
        setField(maxMemory, ATC_MAX_INDEX, txn);
        setField(isMaxMemoryRelative, ATC_MAX_RELATIVE_INDEX, txn);
    }

    /**
     * Each getter reads its slot through the change manager for the current transaction, then
     * casts it, which assumes the slot holds an Integer (or a Boolean for the relative flags).
     */
    public int getAtcMinMemoryInMB() {
        Transaction txn = Transaction.current();
        return (int) this.getField(ATC_MIN_INDEX, txn);
    }

    public int getAtcMaxMemory() {
        Transaction txn = Transaction.current();
        return (int) this.getField(ATC_MAX_INDEX, txn);
    }

    public boolean isATCMaxMemoryRelative() {
        Transaction txn = Transaction.current();
        return (boolean) this.getField(ATC_MAX_RELATIVE_INDEX, txn);
    }

    public int getLnfcMinMemoryInMB() {
        Transaction txn = Transaction.current();
        return (int) this.getField(LNFC_MIN_INDEX, txn);
    }

    public int getLnfcMaxMemory() {
        Transaction txn = Transaction.current();
        return (int) this.getField(LNFC_MAX_INDEX, txn);
    }

    public boolean isLNFCMaxMemoryRelative() {
        Transaction txn = Transaction.current();
        return (boolean) this.getField(LNFC_MAX_RELATIVE_INDEX, txn);
    }

    public int getLnsaMinMemoryInMB() {
        Transaction txn = Transaction.current();
        return (int) this.getField(LNSA_MIN_INDEX, txn);
    }

    public int getLnsaMaxMemory() {
        Transaction txn = Transaction.current();
        return (int) this.getField(LNSA_MAX_INDEX, txn);
    }

    public boolean isLNSAMaxMemoryRelative() {
        Transaction txn = Transaction.current();
        return (boolean) this.getField(LNSA_MAX_RELATIVE_INDEX, txn);
    }

    /**
     * Tells the layouts apart by the three single-value attributes of the oldest layout, using -1
     * as the marker for an absent attribute.
     */
    private void loadFromXml(@NotNull LNElement c) {
        final Transaction txn = Transaction.current();

        int defaultValue = -1;
        int atcMemoryInMB = XMLUtil.getInteger(c,"atcMemoryInMB",defaultValue); // Old format
        int lnfcMemoryInMB = XMLUtil.getInteger(c,"lnfcMemoryInMB",defaultValue); // Old format
        int lnsaMemoryInMB = XMLUtil.getInteger(c,"lnsaMemoryInMB",defaultValue); // Old format

        // The current layout is read only when none of the old attributes is present. Each missing
        // or empty int falls back to its default through getIntOrDefault, and each missing flag
        // falls back to false.
        if ( // handle current ClientMemoryConfig format
                atcMemoryInMB == defaultValue &&
                        lnfcMemoryInMB == defaultValue &&
                        lnsaMemoryInMB == defaultValue) {
            setField(getIntOrDefault(c, "atcMinMemoryInMB", () -> DefaultRAMSettings.ATC.DEFAULT_MIN_MEMORY), ATC_MIN_INDEX, txn);
            setField(getIntOrDefault(c, "atcMaxMemory", () -> DefaultRAMSettings.ATC.DEFAULT_MAX_MEMORY), ATC_MAX_INDEX, txn);
            setField(XMLUtil.getBoolean(c,"isATCMaxMemoryRelative",false), ATC_MAX_RELATIVE_INDEX, txn);
            setField(getIntOrDefault(c, "lnfcMinMemoryInMB", () -> DefaultRAMSettings.FINANCIAL_CLIENT.DEFAULT_MIN_MEMORY), LNFC_MIN_INDEX, txn);
            setField(getIntOrDefault(c, "lnfcMaxMemory", () -> DefaultRAMSettings.FINANCIAL_CLIENT.DEFAULT_MAX_MEMORY), LNFC_MAX_INDEX, txn);
            setField(XMLUtil.getBoolean(c,"isLNFCMaxMemoryRelative",false), LNFC_MAX_RELATIVE_INDEX, txn);
            setField(getIntOrDefault(c, "lnsaMinMemoryInMB", () -> DefaultRAMSettings.ADMIN_CLIENT.DEFAULT_MIN_MEMORY), LNSA_MIN_INDEX, txn);
            setField(getIntOrDefault(c, "lnsaMaxMemory", () -> DefaultRAMSettings.ADMIN_CLIENT.DEFAULT_MAX_MEMORY), LNSA_MAX_INDEX, txn);
            setField(XMLUtil.getBoolean(c,"isLNSAMaxMemoryRelative",false), LNSA_MAX_RELATIVE_INDEX, txn);
            return;
        }

        // Handle oldest format
        setField(atcMemoryInMB, ATC_MAX_INDEX, txn);
        // Oldest layout: each old value becomes that program's max and the min takes its default.
        // If only some old attributes are present, the others keep -1. For example,
        // atcMemoryInMB="2048" alone gives an ATC max of 2048 and LNFC and LNSA maxima of -1.
        setField(DefaultRAMSettings.ATC.DEFAULT_MIN_MEMORY, ATC_MIN_INDEX, txn);

        setField(lnfcMemoryInMB, LNFC_MAX_INDEX, txn);
        setField(DefaultRAMSettings.FINANCIAL_CLIENT.DEFAULT_MIN_MEMORY, LNFC_MIN_INDEX, txn);

        setField(lnsaMemoryInMB, LNSA_MAX_INDEX, txn);
        setField(DefaultRAMSettings.ADMIN_CLIENT.DEFAULT_MIN_MEMORY, LNSA_MIN_INDEX, txn);
    }

    /**
     * Always writes all nine attributes of the current layout and none of the old ones, so a
     * config read from the oldest layout takes the current-layout branch of loadFromXml when it is
     * loaded again.
     */
    @Override
    public @NotNull LNElement getLNElement() {
        final Transaction txn = Transaction.current();
        final LNElement e = new LNElement(ELEMENT_NAME);
        e.setAttribute("atcMaxMemory", XMLUtil.toString((int)getField(ATC_MAX_INDEX, txn)));
        e.setAttribute("atcMinMemoryInMB", XMLUtil.toString((int)getField(ATC_MIN_INDEX, txn)));
        e.setAttribute("isATCMaxMemoryRelative", XMLUtil.toString((boolean)getField(ATC_MAX_RELATIVE_INDEX, txn)));
        e.setAttribute("lnfcMaxMemory", XMLUtil.toString((int)getField(LNFC_MAX_INDEX, txn)));
        e.setAttribute("lnfcMinMemoryInMB", XMLUtil.toString((int)getField(LNFC_MIN_INDEX, txn)));
        e.setAttribute("isLNFCMaxMemoryRelative", XMLUtil.toString((boolean)getField(LNFC_MAX_RELATIVE_INDEX, txn)));
        e.setAttribute("lnsaMaxMemory", XMLUtil.toString((int)getField(LNSA_MAX_INDEX, txn)));
        e.setAttribute("lnsaMinMemoryInMB", XMLUtil.toString((int)getField(LNSA_MIN_INDEX, txn)));
        e.setAttribute("isLNSAMaxMemoryRelative", XMLUtil.toString((boolean)getField(LNSA_MAX_RELATIVE_INDEX, txn)));
        return e;
    }

    /**
     * The supplier runs only when the attribute is missing or empty: "" yields the default and
     * "1024" yields 1024. A non-numeric value makes Integer.parseInt throw NumberFormatException
     * out of the constructor.
     */
    private static int getIntOrDefault(
            @NotNull LNElement config,
            String name,
            Supplier<Integer> defaultSupplier)
    {
        final String value = config.getValue(name);
        if (value == null || value.isEmpty()) {
            return defaultSupplier.get();
        }
        return Integer.parseInt(value);
    }

    private Object getField(int index, Transaction txn) {
        // The slot index is passed with an offset of zero, so slot numbers here equal the change
        // manager's field indices.
        return _ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
    }

    private void setField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index + 0, value, txn);
    }

    private Object readSwapField(int index, Transaction txn) {
        // Swap data is addressed after the superclass's own field count, so a swap slot index does
        // not collide with a superclass field.
        return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object data, int index, Transaction txn) {
        txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) data);
    }

    /**
     * Must match the number of slot constants, because the persistence layer iterates field
     * indices up to this count.
     */
    @Override
    public int _ln_getFieldCount() {
        return 9;
    }

    /**
     * Returned names equal the XML attribute names used by getLNElement and loadFromXml; an index
     * outside 0 to 8 throws.
     */
    @Override
    public String _ln_getFieldName(int index) {
        switch(index) {
            case ATC_MIN_INDEX:
                return "atcMinMemoryInMB";
            case ATC_MAX_INDEX:
                return "atcMaxMemory";
            case ATC_MAX_RELATIVE_INDEX:
                return "isATCMaxMemoryRelative";
            case LNFC_MIN_INDEX:
                return "lnfcMinMemoryInMB";
            case LNFC_MAX_INDEX:
                return "lnfcMaxMemory";
            case LNFC_MAX_RELATIVE_INDEX:
                return "isLNFCMaxMemoryRelative";
            case LNSA_MIN_INDEX:
                return "lnsaMinMemoryInMB";
            case LNSA_MAX_INDEX:
                return "lnsaMaxMemory";
            case LNSA_MAX_RELATIVE_INDEX:
                return "isLNSAMaxMemoryRelative";
        }
        throw new IllegalStateException("wrong index: " + index);
    }


    public Object _ln_getFieldValue(int index) {
        switch(index) {
            case ATC_MIN_INDEX:
                return atcMinMemoryInMB;
            case ATC_MAX_INDEX:
                return atcMaxMemory;
            case ATC_MAX_RELATIVE_INDEX:
                return isATCMaxMemoryRelative;
            case LNFC_MIN_INDEX:
                return lnfcMinMemoryInMB;
            case LNFC_MAX_INDEX:
                return lnfcMaxMemory;
            case LNFC_MAX_RELATIVE_INDEX:
                return isLNFCMaxMemoryRelative;
            case LNSA_MIN_INDEX:
                return lnsaMinMemoryInMB;
            case LNSA_MAX_INDEX:
                return lnsaMaxMemory;
            case LNSA_MAX_RELATIVE_INDEX:
                return isLNSAMaxMemoryRelative;
        }
        throw new IllegalStateException("wrong index: " + index);
    }


    /**
     * Casts and unboxes the incoming value, so each slot must receive an Integer or a Boolean that
     * matches its field type.
     */
    public void _ln_setFieldValue(int index, Object value) {
        switch(index) {
            case ATC_MIN_INDEX:
                atcMinMemoryInMB = (int) value;
                return;
            case ATC_MAX_INDEX:
                atcMaxMemory = (int) value;
                return;
            case ATC_MAX_RELATIVE_INDEX:
                isATCMaxMemoryRelative = (boolean) value;
                return;
            case LNFC_MIN_INDEX:
                lnfcMinMemoryInMB = (int) value;
                return;
            case LNFC_MAX_INDEX:
                lnfcMaxMemory = (int) value;
                return;
            case LNFC_MAX_RELATIVE_INDEX:
                isLNFCMaxMemoryRelative = (boolean) value;
                return;
            case LNSA_MIN_INDEX:
                lnsaMinMemoryInMB = (int) value;
                return;
            case LNSA_MAX_INDEX:
                lnsaMaxMemory = (int) value;
                return;
            case LNSA_MAX_RELATIVE_INDEX:
                isLNSAMaxMemoryRelative = (boolean) value;
                return;
        }
        throw new IllegalStateException("wrong index: " + index);
    }


    /**
     * Reports false for all nine slots, so every value lives in an ordinary field rather than in
     * transaction swap data.
     */
    public boolean _ln_isSwappedField(int index) {
        switch(index) {
            case ATC_MIN_INDEX:
                return false;
            case ATC_MAX_INDEX:
                return false;
            case ATC_MAX_RELATIVE_INDEX:
                return false;
            case LNFC_MIN_INDEX:
                return false;
            case LNFC_MAX_INDEX:
                return false;
            case LNFC_MAX_RELATIVE_INDEX:
                return false;
            case LNSA_MIN_INDEX:
                return false;
            case LNSA_MAX_INDEX:
                return false;
            case LNSA_MAX_RELATIVE_INDEX:
                return false;
        }
        throw new IllegalStateException("wrong index: " + index);
    }


    /**
     * Persistence-layer constructors rebuild the object from a log or snapshot element and leave
     * out both the XML reading and the defaults.
     */
    public ClientMemoryConfig(ln.imdb.persistent.LogConstructorElement sce) { super(sce); }

    public ClientMemoryConfig(ln.imdb.snapshot.api.InstanceConstructorElement ice) { super(ice); }
}
