/*
 * This log entry records that an installation was deactivated and carries only the base timestamp,
 * so it adds no fields and no extra XML. Its type is INSTALLATION_DEACTIVATED, and
 * buildLicenseLogEntry turns it into a shared InstallationDeactivatedEntry with the same time.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.shared.license.log.InstallationDeactivatedEntry;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;

import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class InstallationDeactivatedEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {

    private static int zeroIndex = 0;

    public InstallationDeactivatedEventEntry(@NotNull UTC_MS occurredAt) {
        super(occurredAt);
    }

    InstallationDeactivatedEventEntry(@NotNull LNElement element) {
        // The base class reads occurredAt and throws IllegalStateException if decoding fails.
        super(element);
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement element) { }

    @NotNull
    @Override
    public LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.INSTALLATION_DEACTIVATED;
    }

    @NotNull
    @Override
    public LicenseLogEntry buildLicenseLogEntry() {
        return new InstallationDeactivatedEntry(getOccurredAt());
    }

    public InstallationDeactivatedEventEntry( final LogConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    public InstallationDeactivatedEventEntry( final InstanceConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
}
