/*
 * Holds eleven server-wide settings as one persistent object of the imdb store, where each value
 * lives in a slot numbered by an index constant. Every public getter and setter goes through
 * readField and writeField, which hand the slot index and the current transaction to the change
 * manager rather than touching the Java field. The framework reaches the backing fields itself
 * through the _ln_ methods, which map each index to a field and a name. The LNElement constructor
 * fills all slots from XML attributes, using defaults where an attribute is absent, and
 * getLNElement writes them back as attributes, so the two form a round trip. The log and instance
 * constructors leave filling the slots to the superclass.
 */
package com.calnolio.sarah.server.config.server;

import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of the server itself that belong to no other section: warnings, the view of the IMDB
 * memory panel, the model version check, the update and start figures, the IMDB directory and the
 * encryption keys of the models. Read and written in the current transaction of the system
 * database.
 */
@Persistent
public final class PersistentServerConfig extends DefaultPersistentObject implements ServerConfigElement, DefaultObjectGraphMember {

    /**
     * Name of the child element read by the XML constructor and of the element built by
     * getLNElement; both must agree for a written configuration to be read back.
     */
    private static final String ELEMENT_NAME = "PersistentServerConfig";

    /**
     * Backing storage for the slots; within this class these fields are touched only by
     * _ln_getFieldValue and _ln_setFieldValue, while getters and setters go through the change
     * manager so that reads and writes follow the given transaction.
     */
    private Boolean warningsControllerEnabled;
    private Boolean showDayTimeHighOnly;
    private String imdbMemoryFilterType;
    private Boolean checkModelVersion;
    private Boolean forceFallbackAfterSwUpdate;
    private Boolean executeDummyBackupOnStart;
    private String imdbDirPath;
    private Integer successfulStartCount;
    private String softwareVersionBeforeRestart;
    private Boolean serverMemoryChanged;
    private String modelEncryptionKeys;

    /**
     * Slot numbers; each must equal the case number for the same field in _ln_getFieldValue,
     * _ln_setFieldValue and _ln_getFieldName, and together they must run from 0 to
     * _ln_getFieldCount() - 1, so a new setting needs a new index, a case in all three switches
     * and a raised count.
     */
    private static final int WARNINGSCONTROLLERENABLED_INDEX = 0;
    private static final int SHOWDAYTIMEHIGHONLY_INDEX = 1;
    private static final int IMDBMEMORYFILTERTYPE_INDEX = 2;
    private static final int CHECKMODELVERSION_INDEX = 3;
    private static final int FORCEFALLBACKAFTERSWUPDATE_INDEX = 4;
    private static final int EXECUTEDUMMYBACKUPONSTART_INDEX = 5;
    private static final int IMDBDIRPATH_INDEX = 6;
    private static final int SUCCESSFULSTARTCOUNT_INDEX = 7;
    private static final int SOFTWAREVERSIONBEFORERESTART_INDEX = 8;
    private static final int SERVERMEMORYCHANGED_INDEX = 9;
    private static final int MODELENCRYPTIONKEYS_INDEX = 10;

    /**
     * Reads the section from the child "PersistentServerConfig" of the element; missing values get
     * their defaults.
     */
    public PersistentServerConfig(@NotNull LNElement parent) {
        // Taken once and passed to every writeField below, so all eleven initial values are
        // written in the same transaction.
        Transaction txn = Transaction.current();
        LNElement element = parent.getChild(ELEMENT_NAME);
        // A missing section reads as an empty element, so every attribute lookup below falls back
        // to its default, e.g. warningsControllerEnabled true and successfulStartCount 0.
        if (element == null) {
            element = new LNElement(ELEMENT_NAME);
        }
        // The third argument of each XMLUtil call is the default used when the attribute is
        // absent; the boolean and integer slots get non-null defaults, which the unboxing getters
        // below rely on.
        writeField(XMLUtil.getBoolean(element, "warningsControllerEnabled", true), WARNINGSCONTROLLERENABLED_INDEX, txn);
        writeField(XMLUtil.getBoolean(element, "showDayTimeHighOnly", false), SHOWDAYTIMEHIGHONLY_INDEX, txn);
        // The string settings other than modelEncryptionKeys default to null, and a null slot is
        // left out of the XML written by getLNElement.
        writeField(XMLUtil.getString(element, "imdbMemoryFilterType", null), IMDBMEMORYFILTERTYPE_INDEX, txn);
        writeField(XMLUtil.getBoolean(element, "checkModelVersion", true), CHECKMODELVERSION_INDEX, txn);
        writeField(XMLUtil.getBoolean(element, "forceFallbackAfterSwUpdate", false), FORCEFALLBACKAFTERSWUPDATE_INDEX, txn);
        writeField(XMLUtil.getBoolean(element, "executeDummyBackupOnStart", false), EXECUTEDUMMYBACKUPONSTART_INDEX, txn);
        writeField(XMLUtil.getString(element, "imdbDirPath", null), IMDBDIRPATH_INDEX, txn);
        writeField(XMLUtil.getInteger(element, "successfulStartCount", 0), SUCCESSFULSTARTCOUNT_INDEX, txn);
        writeField(XMLUtil.getString(element, "softwareVersionBeforeRestart", null), SOFTWAREVERSIONBEFORERESTART_INDEX, txn);
        writeField(XMLUtil.getBoolean(element, "serverMemoryChanged", false), SERVERMEMORYCHANGED_INDEX, txn);
        // The keys default to the empty string, which ServerConfig decodes as no keys at all; a
        // null set later is omitted on writing and so reads back as this empty default.
        writeField(XMLUtil.getString(element, "modelEncryptionKeys", ""), MODELENCRYPTIONKEYS_INDEX, txn);
    }

    /**
     * Restores the object from a log entry; the superclass fills the slots, so the XML defaults
     * above are not applied here.
     */
    public PersistentServerConfig(LogConstructorElement element) {
        super(element);
    }

    /**
     * Restores the object from an instance element, again leaving the slot values to the
     * superclass.
     */
    public PersistentServerConfig(InstanceConstructorElement element) {
        super(element);
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        // All eleven reads below use this one transaction, so the element reflects a single view
        // of the slots.
        Transaction txn = Transaction.current();
        // A new element is built on every call; the object keeps no reference to it.
        LNElement element = new LNElement(ELEMENT_NAME);
        Object warningsControllerEnabledValue = readField(WARNINGSCONTROLLERENABLED_INDEX, txn);
        // A null slot gets no attribute at all, so when this element is read back the XML
        // constructor substitutes that setting's default.
        if (warningsControllerEnabledValue != null) {
            element.setAttribute("warningsControllerEnabled", XMLUtil.toString(warningsControllerEnabledValue));
        }
        Object showDayTimeHighOnlyValue = readField(SHOWDAYTIMEHIGHONLY_INDEX, txn);
        if (showDayTimeHighOnlyValue != null) {
            element.setAttribute("showDayTimeHighOnly", XMLUtil.toString(showDayTimeHighOnlyValue));
        }
        Object imdbMemoryFilterTypeValue = readField(IMDBMEMORYFILTERTYPE_INDEX, txn);
        if (imdbMemoryFilterTypeValue != null) {
            element.setAttribute("imdbMemoryFilterType", XMLUtil.toString(imdbMemoryFilterTypeValue));
        }
        Object checkModelVersionValue = readField(CHECKMODELVERSION_INDEX, txn);
        if (checkModelVersionValue != null) {
            element.setAttribute("checkModelVersion", XMLUtil.toString(checkModelVersionValue));
        }
        Object forceFallbackAfterSwUpdateValue = readField(FORCEFALLBACKAFTERSWUPDATE_INDEX, txn);
        if (forceFallbackAfterSwUpdateValue != null) {
            element.setAttribute("forceFallbackAfterSwUpdate", XMLUtil.toString(forceFallbackAfterSwUpdateValue));
        }
        Object executeDummyBackupOnStartValue = readField(EXECUTEDUMMYBACKUPONSTART_INDEX, txn);
        if (executeDummyBackupOnStartValue != null) {
            element.setAttribute("executeDummyBackupOnStart", XMLUtil.toString(executeDummyBackupOnStartValue));
        }
        Object imdbDirPathValue = readField(IMDBDIRPATH_INDEX, txn);
        if (imdbDirPathValue != null) {
            element.setAttribute("imdbDirPath", XMLUtil.toString(imdbDirPathValue));
        }
        Object successfulStartCountValue = readField(SUCCESSFULSTARTCOUNT_INDEX, txn);
        if (successfulStartCountValue != null) {
            element.setAttribute("successfulStartCount", XMLUtil.toString(successfulStartCountValue));
        }
        Object softwareVersionBeforeRestartValue = readField(SOFTWAREVERSIONBEFORERESTART_INDEX, txn);
        if (softwareVersionBeforeRestartValue != null) {
            element.setAttribute("softwareVersionBeforeRestart", XMLUtil.toString(softwareVersionBeforeRestartValue));
        }
        Object serverMemoryChangedValue = readField(SERVERMEMORYCHANGED_INDEX, txn);
        if (serverMemoryChangedValue != null) {
            element.setAttribute("serverMemoryChanged", XMLUtil.toString(serverMemoryChangedValue));
        }
        Object modelEncryptionKeysValue = readField(MODELENCRYPTIONKEYS_INDEX, txn);
        if (modelEncryptionKeysValue != null) {
            element.setAttribute("modelEncryptionKeys", XMLUtil.toString(modelEncryptionKeysValue));
        }
        return element;
    }

    /**
     * Casts and unboxes the slot value, so the slot must hold a Boolean; a null there would make
     * the unboxing throw NullPointerException.
     */
    public boolean isWarningsControllerEnabled() {
        return (Boolean) readField(WARNINGSCONTROLLERENABLED_INDEX, Transaction.current());
    }

    public void setWarningsControllerEnabled(boolean value) {
        writeField(Boolean.valueOf(value), WARNINGSCONTROLLERENABLED_INDEX, Transaction.current());
    }

    public boolean isShowDayTimeHighOnly() {
        return (Boolean) readField(SHOWDAYTIMEHIGHONLY_INDEX, Transaction.current());
    }

    public void setShowDayTimeHighOnly(boolean value) {
        writeField(Boolean.valueOf(value), SHOWDAYTIMEHIGHONLY_INDEX, Transaction.current());
    }

    @Nullable
    public String getImdbMemoryFilterType() {
        return (String) readField(IMDBMEMORYFILTERTYPE_INDEX, Transaction.current());
    }

    public void setImdbMemoryFilterType(@Nullable String value) {
        writeField(value, IMDBMEMORYFILTERTYPE_INDEX, Transaction.current());
    }

    public boolean isCheckModelVersion() {
        return (Boolean) readField(CHECKMODELVERSION_INDEX, Transaction.current());
    }

    public void setCheckModelVersion(boolean value) {
        writeField(Boolean.valueOf(value), CHECKMODELVERSION_INDEX, Transaction.current());
    }

    public boolean isForceFallbackAfterSwUpdate() {
        return (Boolean) readField(FORCEFALLBACKAFTERSWUPDATE_INDEX, Transaction.current());
    }

    public void setForceFallbackAfterSwUpdate(boolean value) {
        writeField(Boolean.valueOf(value), FORCEFALLBACKAFTERSWUPDATE_INDEX, Transaction.current());
    }

    public boolean isExecuteDummyBackupOnStart() {
        return (Boolean) readField(EXECUTEDUMMYBACKUPONSTART_INDEX, Transaction.current());
    }

    public void setExecuteDummyBackupOnStart(boolean value) {
        writeField(Boolean.valueOf(value), EXECUTEDUMMYBACKUPONSTART_INDEX, Transaction.current());
    }

    @Nullable
    public String getImdbDirPath() {
        return (String) readField(IMDBDIRPATH_INDEX, Transaction.current());
    }

    public void setImdbDirPath(@Nullable String value) {
        writeField(value, IMDBDIRPATH_INDEX, Transaction.current());
    }

    /**
     * Unboxes the stored Integer in the same way the boolean getters do.
     */
    public int getSuccessfulStartCount() {
        return (Integer) readField(SUCCESSFULSTARTCOUNT_INDEX, Transaction.current());
    }

    public void setSuccessfulStartCount(int value) {
        writeField(Integer.valueOf(value), SUCCESSFULSTARTCOUNT_INDEX, Transaction.current());
    }

    @Nullable
    public String getSoftwareVersionBeforeRestart() {
        return (String) readField(SOFTWAREVERSIONBEFORERESTART_INDEX, Transaction.current());
    }

    public void setSoftwareVersionBeforeRestart(@Nullable String value) {
        writeField(value, SOFTWAREVERSIONBEFORERESTART_INDEX, Transaction.current());
    }

    public boolean isServerMemoryChanged() {
        return (Boolean) readField(SERVERMEMORYCHANGED_INDEX, Transaction.current());
    }

    public void setServerMemoryChanged(boolean value) {
        writeField(Boolean.valueOf(value), SERVERMEMORYCHANGED_INDEX, Transaction.current());
    }

    @Nullable
    public String getModelEncryptionKeys() {
        return (String) readField(MODELENCRYPTIONKEYS_INDEX, Transaction.current());
    }

    public void setModelEncryptionKeys(@Nullable String value) {
        writeField(value, MODELENCRYPTIONKEYS_INDEX, Transaction.current());
    }

    /**
     * Raw access for the persistence framework: returns the field itself without the change
     * manager or a transaction; any index outside 0 to 10 throws.
     */
    @Override
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return warningsControllerEnabled;
            case 1:
                return showDayTimeHighOnly;
            case 2:
                return imdbMemoryFilterType;
            case 3:
                return checkModelVersion;
            case 4:
                return forceFallbackAfterSwUpdate;
            case 5:
                return executeDummyBackupOnStart;
            case 6:
                return imdbDirPath;
            case 7:
                return successfulStartCount;
            case 8:
                return softwareVersionBeforeRestart;
            case 9:
                return serverMemoryChanged;
            case 10:
                return modelEncryptionKeys;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Counterpart used by the framework to store a slot; the casts throw ClassCastException if a
     * value of the wrong type arrives for an index, e.g. a String for index 7.
     */
    @Override
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                warningsControllerEnabled = (Boolean) value;
                return;
            case 1:
                showDayTimeHighOnly = (Boolean) value;
                return;
            case 2:
                imdbMemoryFilterType = (String) value;
                return;
            case 3:
                checkModelVersion = (Boolean) value;
                return;
            case 4:
                forceFallbackAfterSwUpdate = (Boolean) value;
                return;
            case 5:
                executeDummyBackupOnStart = (Boolean) value;
                return;
            case 6:
                imdbDirPath = (String) value;
                return;
            case 7:
                successfulStartCount = (Integer) value;
                return;
            case 8:
                softwareVersionBeforeRestart = (String) value;
                return;
            case 9:
                serverMemoryChanged = (Boolean) value;
                return;
            case 10:
                modelEncryptionKeys = (String) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Must equal the number of index constants, eleven, covering slots 0 to 10.
     */
    @Override
    public int _ln_getFieldCount() {
        return 11;
    }

    /**
     * The names are the same strings used as XML attribute names in the constructor and in
     * getLNElement.
     */
    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "warningsControllerEnabled";
            case 1:
                return "showDayTimeHighOnly";
            case 2:
                return "imdbMemoryFilterType";
            case 3:
                return "checkModelVersion";
            case 4:
                return "forceFallbackAfterSwUpdate";
            case 5:
                return "executeDummyBackupOnStart";
            case 6:
                return "imdbDirPath";
            case 7:
                return "successfulStartCount";
            case 8:
                return "softwareVersionBeforeRestart";
            case 9:
                return "serverMemoryChanged";
            case 10:
                return "modelEncryptionKeys";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * No slot of this class is swapped, whatever the index.
     */
    @Override
    public boolean _ln_isSwappedField(int index) {
        return false;
    }

    /**
     * Every getter funnels through here: the change manager of the given transaction supplies the
     * slot value, not the backing field.
     */
    private Object readField(int index, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    /**
     * Every setter and the XML constructor funnel through here, so each change is handed to the
     * transaction's change manager.
     */
    private void writeField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
    }
}
