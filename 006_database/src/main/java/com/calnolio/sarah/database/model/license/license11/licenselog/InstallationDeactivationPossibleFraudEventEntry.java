/*
 * Persists a license log entry about a possible fraud during the deactivation of an installation.
 * It holds one ActivationInfo on top of what the superclass stores. The entry is written to XML as
 * a child element by fillXMLElement. It is rebuilt from that element by the package-private
 * constructor, which LicenseLogEntryType hands out as this type's creator. It is turned into a
 * detached shared log entry carrying the computer and installation IDs. The _ln_ methods address
 * fields by one flat index: index 0 belongs to the superclass and index 1 to activationInfo.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.database.model.license.license11.ActivationInfo;
import com.calnolio.sarah.shared.license.log.InstallationDeactivationPossibleFraudEntry;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;

import ln.base_data.Data;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Log entry about a possible fraud during the deactivation of an installation.
 *
 */
public class InstallationDeactivationPossibleFraudEventEntry extends AbstractPersistentLicenseLogEntry
        implements DefaultObjectGraphMember {

    /**
     * The information about the affected activation.
     */
    private ActivationInfo activationInfo;

    private static int ownFieldIndex = 0;
    private static int ownFieldCount = 1;

    /**
     * Constructs the log entry.
     *
     * @param occurredAt         The information about when the event occurred.
     * @param activationInfo The info about the activation.
     */
    public InstallationDeactivationPossibleFraudEventEntry(
            @NotNull UTC_MS occurredAt,
            @NotNull ActivationInfo activationInfo) {
        super(occurredAt);
        this.activationInfo = activationInfo;
    }

    /**
     * Constructs the log entry from the XML representation.
     *
     * @param xmlElement The XML element.
     */
    InstallationDeactivationPossibleFraudEventEntry(@NotNull LNElement xmlElement) {
        super(xmlElement);
        // The child tag must match the one written in fillXMLElement. A missing child makes
        // construction fail with IllegalStateException instead of leaving activationInfo null.
        LNElement activationInfoExtension = xmlElement.getChild("ActivationInfo");
        if (activationInfoExtension != null) {
            this.activationInfo = new ActivationInfo(activationInfoExtension);
        } else {
            throw new IllegalStateException("The activation information is required but missing.");
        }
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement xmlElement) {
        // Assumes activationInfo is set. The tag must stay equal to the name the XML constructor
        // looks up, or entries written here can no longer be read back.
        xmlElement.addChild(this.activationInfo.getXMLElement("ActivationInfo"));
    }

    @Override
    public @NotNull LicenseLogEntryType getLicenseLogEntryType() {
        // Links this class to its enum constant, whose creator rebuilds the entry from XML, so the
        // two have to point at each other.
        return LicenseLogEntryType.INSTALLATION_DEACTIVATION_POSSIBLE_FRAUD;
    }

    @Override
    public @NotNull LicenseLogEntry buildLicenseLogEntry() {
        // Only the computer and installation IDs of the stored activation are copied into the
        // detached entry, together with the occurrence time kept by the superclass.
        return new InstallationDeactivationPossibleFraudEntry(
                this.getOccurredAt(),
                this.activationInfo.getComputerId(),
                this.activationInfo.getInstallationId());
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Indices below 1 belong to the superclass. For index 1 the switch on index - 1 lands in
        // case 0, and any index of 2 or more throws.
        if (index < 1) {
            return super._ln_getFieldValue(index);
        }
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
                // The cast throws ClassCastException for a value that is not an ActivationInfo,
                // while null is stored as is.
                activationInfo = (ActivationInfo) value;
                return;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        // One superclass field plus activationInfo. This count and every switch in this class must
        // change together if a field is added.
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
        return _ln_getChangeManager(transaction).getFieldValue(this, ownIndex + 1, transaction);
    }

    private void writeTrackedFieldValue(Object value, int ownIndex, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, ownIndex + 1, value, transaction);
    }

    /**
     * Offsets by the superclass's field count rather than a literal 1. With one superclass field,
     * own index 0 maps to overall index 1 either way.
     */
    private Object readSwappedFieldValue(int ownIndex, Transaction transaction) {
        return transaction.readSwapData(this, ownIndex + super._ln_getFieldCount());
    }

    private void writeSwappedFieldValue(Object value, int ownIndex, Transaction transaction) {
        // The value is cast to Data, so any other type throws ClassCastException.
        transaction.writeSwapData(this, ownIndex + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Passes the element to the superclass only. activationInfo keeps its default null, and
     * nothing in this constructor sets it.
     */
    public InstallationDeactivationPossibleFraudEventEntry(LogConstructorElement element) {
        super(element);
    }

    public InstallationDeactivationPossibleFraudEventEntry(InstanceConstructorElement element) {
        super(element);
    }
}
