/*
 * Static helpers that each check the license's state, build one event entry stamped with
 * UTC_MS.now(), and append it through addLogEntry. The fraud entries for license updates,
 * deactivations and software updates carry an ActivationInfo describing the requesting
 * installation, with NIL update id and NIL expiry. Their revision is -1, except for software
 * updates, which take the caller's revision. State guards throw IllegalStateException. The
 * software-update and duplicate-update helpers use assert instead, so those checks run only when
 * assertions are enabled.
 */
package com.calnolio.sarah.database.model.license.license11;

import com.calnolio.lisa.license.LicenseState;
import com.calnolio.sarah.database.model.license.license11.licenselog.DuplicateSoftwareUpdatePossibleFraudEventEntry;
import com.calnolio.sarah.database.model.license.license11.licenselog.InstallationDeactivationDuringLockEventEntry;
import com.calnolio.sarah.database.model.license.license11.licenselog.InstallationDeactivationPossibleFraudEventEntry;
import com.calnolio.sarah.database.model.license.license11.licenselog.LicenseUpdateDuringLockEventEntry;
import com.calnolio.sarah.database.model.license.license11.licenselog.LicenseUpdatePossibleFraudEventEntry;
import com.calnolio.sarah.database.model.license.license11.licenselog.SoftwareUpdatePossibleFraudEventEntry;

import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;

/**
 * Collection of factory methods for specific license event log entries.
 */
public class LicenseLogFactory {

    /**
     * Any effective state other than LOCKED throws before anything is logged.
     */
    public static void logLicenseUpdateDuringLock(License11Node license) {
        if (license.getEffectiveLicenseState() != LicenseState.LOCKED)
            throw new IllegalStateException("Cannot log illegal license query if the license is not locked!");

        license.addLogEntry(new LicenseUpdateDuringLockEventEntry(UTC_MS.now()));
    }

    public static void logPossibleFraudWithLicenseUpdate(License11Node license, Text computerId, Text installationId,
                                                         Text osInfo, Text softwareManagerInfo, Text softwareRelease) {
        // Throws only when the state is ACTIVATED and the license is activated for this pair. An
        // activated license queried from a different computer is logged, and so is a locked
        // license queried from the same pair.
        if (license.getEffectiveLicenseState() == LicenseState.ACTIVATED &&
                license.isActivatedFor(computerId, installationId))
            throw new IllegalStateException("Cannot log possible fraud for a valid installation!");

        // Revision -1 and NIL update id and expiry mark this as a description of the requester,
        // not of a granted activation.
        ActivationInfo oldInstall = new ActivationInfo(-1, computerId, installationId, osInfo, softwareManagerInfo,
                softwareRelease, Text.NIL, UTC_MS.NIL);
        license.addLogEntry(new LicenseUpdatePossibleFraudEventEntry(UTC_MS.now(), oldInstall));
    }

    public static void logInstallationDeactivationDuringLock(License11Node license) {
        if (license.getEffectiveLicenseState() != LicenseState.LOCKED)
            throw new IllegalStateException("Cannot log illegal license deactivation if the license is not locked!");

        license.addLogEntry(new InstallationDeactivationDuringLockEventEntry(UTC_MS.now()));
    }

    public static void logPossibleFraudWithInstallationDeactivation(License11Node license, Text computerId,
                                                                    Text installationId, Text osInfo,
                                                                    Text softwareManagerInfo, Text softwareRelease) {
        // Unlike the license-update case, the state is not checked here: any activation for this
        // pair throws, whatever the effective state.
        if (license.isActivatedFor(computerId, installationId))
            throw new IllegalStateException("Cannot log possible fraud for a valid installation!");

        ActivationInfo oldInstall = new ActivationInfo(-1, computerId, installationId, osInfo, softwareManagerInfo,
                softwareRelease, Text.NIL, UTC_MS.NIL);
        license.addLogEntry(new InstallationDeactivationPossibleFraudEventEntry(UTC_MS.now(), oldInstall));
    }

    public static void logPossibleFraudWithSoftwareUpdate(int revisionNumber, License11Node license, Text computerId,
                                                          Text installationId, Text osInfo, Text softwareManagerInfo,
                                                          Text softwareRelease) {
        ActivationInfo oldInstall = new ActivationInfo(revisionNumber, computerId, installationId, osInfo,
                softwareManagerInfo, softwareRelease, Text.NIL, UTC_MS.NIL);

        // The entry is built before this check, which runs only with assertions enabled; otherwise
        // logging proceeds unconditionally.
        assert license.getEffectiveLicenseState() != LicenseState.ACTIVATED
                || !license.isActivatedFor(computerId, installationId)
                : "software update fraud only possible when license is not activated for the " +
                "client";

        license.addLogEntry(new SoftwareUpdatePossibleFraudEventEntry(UTC_MS.now(), oldInstall));
    }

    public static void logPossibleFraudWithDuplicateSoftwareUpdate(License11Node license) {
        // With assertions disabled, a null result makes the getComputerId call below throw
        // NullPointerException.
        final ActivationInfo install = license.getActivationInfo();
        assert install != null : "snh: duplicate software update fraud only possible on activated license";

        license.addLogEntry(new DuplicateSoftwareUpdatePossibleFraudEventEntry(UTC_MS.now(), install.getComputerId(),
                install.getInstallationId()));
    }
}
