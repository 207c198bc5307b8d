/*
 * Stores a software-update event in the license log. On top of the timestamp kept by the
 * superclass, it holds the OS info, the software-manager info, the release and the revision
 * number. An entry is built from values, from its XML element, or by the persistence constructors
 * at the end. fillXMLElement writes the same four attribute names that the XML constructor reads,
 * so an entry survives the round trip. buildLicenseLogEntry turns the stored fields into the
 * shared SoftwareUpdateEntry. The _ln_ methods expose the fields to the database by index: slot 0
 * goes to the superclass and slots 1 to 4 to this class.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.shared.license.log.LicenseLogEntry;
import com.calnolio.sarah.shared.license.log.SoftwareUpdateEntry;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;
import ln.base_encode.DecodingException;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class SoftwareUpdateEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {
    private Text osInfo;

    private Text softwareManagerInfo;

    private Text softwareRelease;

    private Int32 revisionNumber;

    // Field indices relative to the fields declared by the superclass.
    private static int osInfoFieldIndex = 0;
    private static int softwareManagerInfoFieldIndex = 1;
    private static int softwareReleaseFieldIndex = 2;
    private static int revisionNumberFieldIndex = 3;
    /**
     * Equals the four cases handled in each _ln_ switch below.
     */
    private static int declaredFieldCount = 4;

    public SoftwareUpdateEventEntry(int aRevisionNumber,
                                    @NotNull UTC_MS aTimestamp,
                                    @NotNull Text anOSInfo,
                                    @NotNull Text aSoftwareManagerInfo,
                                    @NotNull Text aSoftwareRelease) {
        super(aTimestamp);

        osInfo = anOSInfo;
        softwareManagerInfo = aSoftwareManagerInfo;
        softwareRelease = aSoftwareRelease;
        // Boxes the primitive into Int32, the type that the XML codec and SoftwareUpdateEntry both
        // work with.
        revisionNumber = Int32.valueOf(aRevisionNumber);
    }

    /**
     * Reads back what fillXMLElement wrote: each attribute string is decoded by its type's TYPE
     * codec and cast. A DecodingException is rethrown as an unchecked IllegalStateException, so a
     * malformed entry stops the load instead of yielding a half-filled object.
     */
    SoftwareUpdateEventEntry(@NotNull LNElement entryElement) {
        super(entryElement);

        try {
            osInfo = (Text) Text.TYPE.decode(XMLUtil.getString(entryElement, "osInfo"));
            softwareManagerInfo = (Text) Text.TYPE.decode(XMLUtil.getString(entryElement, "softwareManagerInfo"));
            softwareRelease = (Text) Text.TYPE.decode(XMLUtil.getString(entryElement, "softwareRelease"));
            revisionNumber = (Int32) Int32.TYPE.decode(XMLUtil.getString(entryElement, "revisionNumber"));
        }
        catch (DecodingException de) {
            throw new IllegalStateException(de);
        }
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement entryElement) {
        // Each value is encoded by its own type and stored under the same attribute name the XML
        // constructor reads, so renaming one side breaks loading.
        entryElement.setAttribute("osInfo", XMLUtil.toString(osInfo.encode()));
        entryElement.setAttribute("softwareManagerInfo", XMLUtil.toString(softwareManagerInfo.encode()));
        entryElement.setAttribute("softwareRelease", XMLUtil.toString(softwareRelease.encode()));
        entryElement.setAttribute("revisionNumber", XMLUtil.toString(revisionNumber.encode()));
    }

    @Override
    public @NotNull LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.SOFTWARE_UPDATED;
    }

    @Override
    public @NotNull LicenseLogEntry buildLicenseLogEntry() {
        // SoftwareUpdateEntry takes the revision first and the timestamp second, unlike this
        // class's own constructor, which takes the timestamp second but the revision as a plain
        // int.
        return new SoftwareUpdateEntry(
                revisionNumber,
                getOccurredAt(),
                osInfo,
                softwareManagerInfo,
                softwareRelease);
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Index 0 is the superclass's slot, and indexes 1 to 4 map to the fields in declaration
        // order: for example index 3 becomes case 2 and returns softwareRelease. Any index above 4
        // throws.
        if (index < 1) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 1) {
            case 0:
                return osInfo;
            case 1:
                return softwareManagerInfo;
            case 2:
                return softwareRelease;
            case 3:
                return revisionNumber;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        // Uses the same index layout as _ln_getFieldValue; a value of the wrong type fails the
        // cast with ClassCastException.
        if (index < 1) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 1) {
            case 0:
                osInfo = (Text) value;
                return;
            case 1:
                softwareManagerInfo = (Text) value;
                return;
            case 2:
                softwareRelease = (Text) value;
                return;
            case 3:
                revisionNumber = (Int32) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // One superclass slot plus this class's four fields; it must match the highest index the
        // switches accept plus one.
        return 5;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 1) {
            return super._ln_getFieldName(index);
        }
        switch (index - 1) {
            case 0:
                return "osInfo";
            case 1:
                return "softwareManagerInfo";
            case 2:
                return "softwareRelease";
            case 3:
                return "revisionNumber";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        // None of this class's fields is swapped, so every valid own index answers false.
        if (index < 1) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 1) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Adds one to turn a zero-based field position into the slot index used by _ln_getFieldValue,
     * then reads through the transaction's change manager.
     */
    private Object getTransactionalFieldValue(int index, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 1, transaction);
    }

    private void setTransactionalFieldValue(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 1, value, transaction);
    }

    /**
     * Swap slots are offset by the superclass's reported field count, while the transactional
     * helpers above add a fixed one.
     */
    private Object readSwappedFieldValue(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwappedFieldValue(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Assigns none of the four fields, so they stay null until _ln_setFieldValue fills them.
     */
    public SoftwareUpdateEventEntry(LogConstructorElement element) {
        super(element);
    }

    public SoftwareUpdateEventEntry(InstanceConstructorElement element) {
        super(element);
    }
}
