/*
 * Persists a license log entry for a license update, recording the revision number as an int
 * alongside the superclass's data. The number is written as a "revisionNumber" XML attribute. It
 * is parsed back by the package-private constructor that LicenseLogEntryType uses as creator, and
 * passed unchanged to the detached LicenseUpdatedEntry. Flat field index 0 is delegated to the
 * superclass and index 1 is revisionNumber, boxed as Integer on read and unboxed on write.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.shared.license.log.LicenseLogEntry;
import com.calnolio.sarah.shared.license.log.LicenseUpdatedEntry;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class LicenseUpdatedEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {

    private int revisionNumber;

    private static int ownFieldIndex = 0;
    private static int ownFieldCount = 1;

    public LicenseUpdatedEventEntry(@NotNull UTC_MS occurredAt, int revisionNumber) {
        super(occurredAt);
        this.revisionNumber = revisionNumber;
    }

    LicenseUpdatedEventEntry(@NotNull LNElement xmlElement) {
        super(xmlElement);
        // The attribute name must match the one written in fillXMLElement. For example, an entry
        // with revision 7 is written as revisionNumber="7" and read back as 7.
        this.revisionNumber = XMLUtil.getInteger(xmlElement, "revisionNumber");
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement xmlElement) {
        xmlElement.setAttribute("revisionNumber", XMLUtil.toString(this.revisionNumber));
    }


    @Override
    public @NotNull LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.LICENSE_UPDATED;
    }

    @Override
    public @NotNull LicenseLogEntry buildLicenseLogEntry() {
        return new LicenseUpdatedEntry(this.getOccurredAt(), revisionNumber);
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        if (index < 1) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 1) {
            case 0:
                // Autoboxed to an Integer, the type that _ln_setFieldValue casts back to.
                return revisionNumber;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 1) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 1) {
            case 0:
                // Unboxing means a null value throws NullPointerException, and a non-Integer such
                // as a Long fails the cast with ClassCastException.
                revisionNumber = (Integer) value;
                return;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        // Two fields in all: the superclass's at index 0 and revisionNumber at index 1.
        return 2;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 1) {
            return super._ln_getFieldName(index);
        }
        switch (index - 1) {
            case 0:
                return "revisionNumber";
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 1) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 1) {
            case 0:
                return false;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    // Own field indices are offset by the single field of the superclass.
    private Object readTrackedFieldValue(int ownIndex, Transaction transaction) {
        // ownIndex 0 becomes overall index 1, which is revisionNumber in the accessors above.
        return _ln_getChangeManager(transaction).getFieldValue(this, ownIndex + 1, transaction);
    }

    private void writeTrackedFieldValue(Object value, int ownIndex, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, ownIndex + 1, value, transaction);
    }

    private Object readSwappedFieldValue(int ownIndex, Transaction transaction) {
        // Offset by the superclass's field count, which gives the same overall index as the
        // tracked helpers while the superclass has one field.
        return transaction.readSwapData(this, ownIndex + super._ln_getFieldCount());
    }

    private void writeSwappedFieldValue(Object value, int ownIndex, Transaction transaction) {
        transaction.writeSwapData(this, ownIndex + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Only the superclass receives the element, so revisionNumber stays at its default of 0.
     */
    public LicenseUpdatedEventEntry(LogConstructorElement element) {
        super(element);
    }

    public LicenseUpdatedEventEntry(InstanceConstructorElement element) {
        super(element);
    }
}
