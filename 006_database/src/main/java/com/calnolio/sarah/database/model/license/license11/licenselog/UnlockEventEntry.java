/*
 * Records in the license log that a user unlocked something, keeping only the timestamp and the
 * user's object id. The id is stored in the XML element as a long attribute and read back under
 * the same name. The user's name is not stored. buildLicenseLogEntry resolves it through
 * ChangeEventManager each time it is called, so the shared UnlockEntry shows the name that
 * resolution returns at that moment. The _ln_ methods expose the id at index 1, with index 0 going
 * to the superclass.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;
import com.calnolio.sarah.shared.license.log.UnlockEntry;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class UnlockEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {
    private long userObjectId;

    // Field indices relative to the fields declared by the superclass.
    private static int userObjectIdFieldIndex = 0;
    private static int declaredFieldCount = 1;

    public UnlockEventEntry(@NotNull UTC_MS aTimestamp, long aUserObjectId) {
        super(aTimestamp);

        userObjectId = aUserObjectId;
    }

    UnlockEventEntry(@NotNull LNElement entryElement) {
        super(entryElement);

        // Reads the attribute written by fillXMLElement; both sides must use the name
        // userObjectId.
        userObjectId = XMLUtil.getLong(entryElement, "userObjectId");
    }

    @Override
    public @NotNull LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.UNLOCK;
    }

    @Override
    public @NotNull LicenseLogEntry buildLicenseLogEntry() {
        // Looks the user up by object id through the current ChangeEventManager, then converts the
        // result to a display name. The lookup depends on what that manager returns when this
        // method runs.
        return new UnlockEntry(
                getOccurredAt(),
                ChangeEventManager.current().getNameForUserOID(userObjectId).translateToName()
        );
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement entryElement) {
        entryElement.setAttribute("userObjectId", XMLUtil.toString(userObjectId));
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        if (index < 1) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 1) {
            case 0:
                // The primitive is autoboxed to a Long, the type _ln_setFieldValue expects back.
                return userObjectId;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 1) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 1) {
            case 0:
                // Unboxing means a null value throws NullPointerException, and a non-Long value
                // throws ClassCastException.
                userObjectId = (Long) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // One superclass slot plus userObjectId.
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
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 1) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 1) {
            case 0:
                // userObjectId is never marked as swapped.
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Adds one to the zero-based position to reach the slot used by _ln_getFieldValue.
     */
    private Object getTransactionalFieldValue(int index, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 1, transaction);
    }

    private void setTransactionalFieldValue(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 1, value, transaction);
    }

    /**
     * Swap slots are offset by the superclass's field count instead of by one.
     */
    private Object readSwappedFieldValue(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwappedFieldValue(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Leaves userObjectId at zero until _ln_setFieldValue assigns it.
     */
    public UnlockEventEntry(LogConstructorElement element) {
        super(element);
    }

    public UnlockEventEntry(InstanceConstructorElement element) {
        super(element);
    }
}
