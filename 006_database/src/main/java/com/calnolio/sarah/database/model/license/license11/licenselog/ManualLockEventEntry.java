/*
 * Persists a license log entry for a manual lock, storing a user object ID as a long beside the
 * superclass's data. The ID is written to and read from a "userObjectId" XML attribute. When a
 * detached ManualLockEntry is built, the ID is turned into a name through the current
 * ChangeEventManager. The persisted form therefore keeps only the ID, and the name comes from that
 * lookup at build time. Field index 1 of the _ln_ accessors is userObjectId, boxed as Long.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;
import com.calnolio.sarah.shared.license.log.ManualLockEntry;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ManualLockEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {

    private long userObjectId;

    private static int ownFieldIndex = 0;
    private static int ownFieldCount = 1;

    public ManualLockEventEntry(@NotNull UTC_MS occurredAt, long userObjectId) {
        super(occurredAt);
        this.userObjectId = userObjectId;
    }

    ManualLockEventEntry(@NotNull LNElement xmlElement) {
        super(xmlElement);
        // Reads the attribute written by fillXMLElement, so the two names have to agree.
        this.userObjectId = XMLUtil.getLong(xmlElement, "userObjectId");
    }

    @Override
    public @NotNull LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.MANUAL_LOCK;
    }

    @Override
    public @NotNull LicenseLogEntry buildLicenseLogEntry() {
        // The name lookup runs again on every call via ChangeEventManager.current(). Two builds of
        // the same entry can yield different names if the lookup's answer changes in between.
        return new ManualLockEntry(
                this.getOccurredAt(),
                ChangeEventManager.current().getNameForUserOID(this.userObjectId).translateToName());
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement xmlElement) {
        xmlElement.setAttribute("userObjectId", XMLUtil.toString(this.userObjectId));
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        if (index < 1) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 1) {
            case 0:
                // Autoboxed to a Long, so the cast in _ln_setFieldValue accepts it when the value
                // is written back.
                return userObjectId;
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
                // Needs a Long: an Integer fails the cast even for a small ID, and null fails on
                // unboxing with NullPointerException.
                userObjectId = (Long) value;
                return;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        // One superclass field plus userObjectId, matching the single case in each switch.
        return 2;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 1) {
            return super._ln_getFieldName(index);
        }
        switch (index - 1) {
            case 0:
                return "userObjectId";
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
        // For ownIndex 0, the change manager is asked for overall index 1, the userObjectId slot.
        return _ln_getChangeManager(transaction).getFieldValue(this, ownIndex + 1, transaction);
    }

    private void writeTrackedFieldValue(Object value, int ownIndex, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, ownIndex + 1, value, transaction);
    }

    private Object readSwappedFieldValue(int ownIndex, Transaction transaction) {
        // Offset by the superclass's field count. With one superclass field, this yields the same
        // overall index as the tracked helpers.
        return transaction.readSwapData(this, ownIndex + super._ln_getFieldCount());
    }

    private void writeSwappedFieldValue(Object value, int ownIndex, Transaction transaction) {
        transaction.writeSwapData(this, ownIndex + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Only the superclass reads the element, so userObjectId stays 0 after this constructor.
     */
    public ManualLockEventEntry(LogConstructorElement element) {
        super(element);
    }

    public ManualLockEventEntry(InstanceConstructorElement element) {
        super(element);
    }
}
