/*
 * Lists every kind of persisted license log entry and maps each to a function that rebuilds that
 * entry from its XML element. writeLogEntryTypeAttribute stores the constant's name in a
 * "logEntryType" attribute. getFromXML reads that name back with valueOf, so a reader can first
 * pick the type and then call its creator.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import java.util.function.Function;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public enum LicenseLogEntryType {

    /**
     * Each method reference resolves to the entry class's constructor taking an LNElement, since
     * that matches the Function's parameter type.
     */
    MANUAL_LOCK(ManualLockEventEntry::new),
    AUTOMATIC_LOCK(AutomaticLockEventEntry::new),
    ACTIVATION_PERIOD_EXPIRED_LOCK(ActivationPeriodExpiredEventEntry::new),
    UNLOCK(UnlockEventEntry::new),
    INSTALLATION_ACTIVATED(InstallationActivatedEventEntry::new),
    INSTALLATION_DEACTIVATED(InstallationDeactivatedEventEntry::new),
    LICENSE_UPDATED(LicenseUpdatedEventEntry::new),
    SOFTWARE_UPDATED(SoftwareUpdateEventEntry::new),
    SOFTWARE_UPDATE_POSSIBLE_FRAUD(SoftwareUpdatePossibleFraudEventEntry::new),
    DUPLICATE_SOFTWARE_UPDATE_POSSIBLE_FRAUD(DuplicateSoftwareUpdatePossibleFraudEventEntry::new),
    LICENSE_UPDATE_POSSIBLE_FRAUD(LicenseUpdatePossibleFraudEventEntry::new),
    INSTALLATION_DEACTIVATION_POSSIBLE_FRAUD(InstallationDeactivationPossibleFraudEventEntry::new),
    LICENSE_UPDATE_DURING_LOCK(LicenseUpdateDuringLockEventEntry::new),
    INSTALLATION_DEACTIVATION_DURING_LOCK(InstallationDeactivationDuringLockEventEntry::new);

    private final Function<LNElement, PersistentLicenseLogEntry> entryCreator;

    LicenseLogEntryType(Function<LNElement, PersistentLicenseLogEntry> entryCreator) {
        this.entryCreator = entryCreator;
    }

    public Function<LNElement, PersistentLicenseLogEntry> getLogEntryCreator() {
        return entryCreator;
    }

    void writeLogEntryTypeAttribute(LNElement element) {
        element.setAttribute(
                "logEntryType",
                XMLUtil.toString(name()));
    }

    public static LicenseLogEntryType getFromXML(LNElement element) {
        // valueOf throws IllegalArgumentException for a name with no matching constant. Renaming a
        // constant therefore makes XML written under the old name unreadable.
        return valueOf(XMLUtil.getString(element, "logEntryType"));
    }
}
