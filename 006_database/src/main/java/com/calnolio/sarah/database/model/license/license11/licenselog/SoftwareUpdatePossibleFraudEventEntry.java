/*
 * Stores a license-log event that flags a software update as possible fraud, together with the
 * ActivationInfo it concerns. The entry is built from a timestamp and an ActivationInfo, from a
 * stored XML element, or by the persistence constructors. The activation data travels in XML as a
 * child element named ActivationInfo, written by fillXMLElement and required by the XML
 * constructor. buildLicenseLogEntry reduces the entry to the shared fraud entry, which carries
 * only the timestamp, computer id and installation id. The _ln_ methods expose the single field at
 * index 1, with index 0 going to the superclass.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.database.model.license.license11.ActivationInfo;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;
import com.calnolio.sarah.shared.license.log.SoftwareUpdatePossibleFraudEntry;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class SoftwareUpdatePossibleFraudEventEntry extends AbstractPersistentLicenseLogEntry
        implements DefaultObjectGraphMember {

    private ActivationInfo activationInfo;

    // Field indices relative to the fields declared by the superclass.
    private static int activationInfoFieldIndex = 0;
    private static int declaredFieldCount = 1;

    public SoftwareUpdatePossibleFraudEventEntry(@NotNull UTC_MS aTimestamp,
                                                 ActivationInfo activationInfo) {
        super(aTimestamp);

        // Unlike the timestamp, this argument is not marked NotNull. fillXMLElement and
        // buildLicenseLogEntry both dereference it, so those calls need a non-null value.
        this.activationInfo = activationInfo;
    }

    SoftwareUpdatePossibleFraudEventEntry(@NotNull LNElement entryElement) {
        super(entryElement);

        // The child name must match the one passed to getXMLElement in fillXMLElement. If the
        // child is missing the load fails with IllegalStateException instead of leaving the field
        // null.
        LNElement activationInfoElem = entryElement.getChild("ActivationInfo");
        if(activationInfoElem != null)
            this.activationInfo = new ActivationInfo(activationInfoElem);
        else throw new IllegalStateException("The activation information is required but missing.");
    }



    @Override
    protected void fillXMLElement(@NotNull LNElement entryElement) {
        // Nests the activation data as a child element rather than as attributes, and names it for
        // the lookup done by the XML constructor.
        entryElement.addChild(activationInfo.getXMLElement("ActivationInfo"));
    }

    @Override
    public @NotNull LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.SOFTWARE_UPDATE_POSSIBLE_FRAUD;
    }

    @Override
    public @NotNull LicenseLogEntry buildLicenseLogEntry() {
        // Only the computer id and installation id are taken from ActivationInfo; nothing else in
        // it reaches the shared entry.
        return new SoftwareUpdatePossibleFraudEntry(getOccurredAt(),
                activationInfo.getComputerId(),
                activationInfo.getInstallationId());
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Index 0 goes to the superclass, and index 1 is activationInfo; any higher index throws.
        if (index < 1) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 1) {
            case 0:
                return activationInfo;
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
                // A value that is not an ActivationInfo fails here with ClassCastException.
                activationInfo = (ActivationInfo) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // One superclass slot plus activationInfo.
        return 2;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 1) {
            return super._ln_getFieldName(index);
        }
        switch (index - 1) {
            case 0:
                return "activationInfo";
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
            // activationInfo is never marked as swapped.
            case 0:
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
     * Leaves activationInfo null until _ln_setFieldValue assigns it.
     */
    public SoftwareUpdatePossibleFraudEventEntry(LogConstructorElement element) {
        super(element);
    }

    public SoftwareUpdatePossibleFraudEventEntry(InstanceConstructorElement element) {
        super(element);
    }
}
