/*
 * Persists a license log entry about a possible fraud during a license update, storing one
 * ActivationInfo next to the superclass's data. XML writing and reading go through a child element
 * named "ActivationInfo". buildLicenseLogEntry reduces the stored activation to its computer and
 * installation IDs in a detached LicenseUpdatePossibleFraudEntry. The _ln_ accessors use one flat
 * index: 0 is delegated to the superclass, 1 is activationInfo, and any higher index throws.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.database.model.license.license11.ActivationInfo;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;
import com.calnolio.sarah.shared.license.log.LicenseUpdatePossibleFraudEntry;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class LicenseUpdatePossibleFraudEventEntry extends AbstractPersistentLicenseLogEntry
        implements DefaultObjectGraphMember {

    private ActivationInfo activationInfo;

    private static int ownFieldIndex = 0;
    private static int ownFieldCount = 1;

    public LicenseUpdatePossibleFraudEventEntry(
            @NotNull UTC_MS occurredAt,
            @NotNull ActivationInfo activationInfo) {
        super(occurredAt);
        this.activationInfo = activationInfo;
    }

    LicenseUpdatePossibleFraudEventEntry(@NotNull LNElement xmlElement) {
        super(xmlElement);
        // A missing child is an error: construction throws IllegalStateException rather than
        // producing an entry without activation data.
        LNElement activationInfoExtension = xmlElement.getChild("ActivationInfo");
        if (activationInfoExtension != null) {
            this.activationInfo = new ActivationInfo(activationInfoExtension);
        } else {
            throw new IllegalStateException("The activation information is required but missing.");
        }
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement xmlElement) {
        // Requires activationInfo to be non-null. The child's tag has to stay in step with the
        // lookup in the XML constructor.
        xmlElement.addChild(this.activationInfo.getXMLElement("ActivationInfo"));
    }

    @Override
    public @NotNull LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.LICENSE_UPDATE_POSSIBLE_FRAUD;
    }

    @Override
    public @NotNull LicenseLogEntry buildLicenseLogEntry() {
        return new LicenseUpdatePossibleFraudEntry(
                this.getOccurredAt(),
                this.activationInfo.getComputerId(),
                this.activationInfo.getInstallationId());
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        if (index < 1) {
            return super._ln_getFieldValue(index);
        }
        // Subtracting 1 turns the flat index into this class's own index. Index 1 selects case 0,
        // and index 2 or more falls through to the exception.
        switch (index - 1) {
            case 0:
                return activationInfo;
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
                // A null value is stored as is, and a value of another type fails the cast with
                // ClassCastException.
                activationInfo = (ActivationInfo) value;
                return;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        // Total of the superclass's single field and activationInfo. Keep it in step with the
        // switches.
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
        // With ownIndex 0, this asks the change manager for overall field 1, the activationInfo
        // slot.
        return _ln_getChangeManager(transaction).getFieldValue(this, ownIndex + 1, transaction);
    }

    private void writeTrackedFieldValue(Object value, int ownIndex, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, ownIndex + 1, value, transaction);
    }

    private Object readSwappedFieldValue(int ownIndex, Transaction transaction) {
        // Swap slots are offset by super._ln_getFieldCount(). That equals the +1 used for tracked
        // fields while the superclass has one field.
        return transaction.readSwapData(this, ownIndex + super._ln_getFieldCount());
    }

    private void writeSwappedFieldValue(Object value, int ownIndex, Transaction transaction) {
        transaction.writeSwapData(this, ownIndex + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Only the superclass is initialized here, so activationInfo stays null.
     */
    public LicenseUpdatePossibleFraudEventEntry(LogConstructorElement element) {
        super(element);
    }

    public LicenseUpdatePossibleFraudEventEntry(InstanceConstructorElement element) {
        super(element);
    }
}
