/*
 * This log entry records an installation deactivation that happened while a lock was in place. It
 * carries only the base timestamp, so it adds no fields and no XML of its own. Its type is
 * INSTALLATION_DEACTIVATION_DURING_LOCK, and buildLicenseLogEntry turns it into a shared
 * InstallationDeactivationDuringLockEntry with the same time.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.shared.license.log.InstallationDeactivationDuringLockEntry;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;

import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class InstallationDeactivationDuringLockEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {

    private static int zeroIndex = 0;

    public InstallationDeactivationDuringLockEventEntry(@NotNull UTC_MS occurredAt) {
        super(occurredAt);
    }

    InstallationDeactivationDuringLockEventEntry(@NotNull LNElement element) {
        // The base class reads occurredAt and throws IllegalStateException if decoding fails.
        super(element);
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement element) { }

    @NotNull
    @Override
    public LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.INSTALLATION_DEACTIVATION_DURING_LOCK;
    }

    @NotNull
    @Override
    public LicenseLogEntry buildLicenseLogEntry() {
        return new InstallationDeactivationDuringLockEntry(getOccurredAt());
    }
    public InstallationDeactivationDuringLockEventEntry( final LogConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    public InstallationDeactivationDuringLockEventEntry( final InstanceConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
}
