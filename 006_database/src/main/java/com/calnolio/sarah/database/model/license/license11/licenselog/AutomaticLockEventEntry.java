/*
 * This log entry records an automatic lock and carries only the base timestamp, so it adds no
 * fields and no extra XML. Its type is AUTOMATIC_LOCK, and buildLicenseLogEntry turns it into a
 * shared AutomaticLockEntry with the same time.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.shared.license.log.AutomaticLockEntry;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;

import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class AutomaticLockEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {

    private static int zeroIndex = 0;

    public AutomaticLockEventEntry(@NotNull UTC_MS occurredAt) {
        super(occurredAt);
    }

    AutomaticLockEventEntry(LNElement element) {
        // Reads occurredAt through the base class, which throws IllegalStateException on a
        // decoding failure.
        super(element);
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement element) { }

    @NotNull
    @Override
    public LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.AUTOMATIC_LOCK;
    }

    @NotNull
    @Override
    public LicenseLogEntry buildLicenseLogEntry() {
        return new AutomaticLockEntry(getOccurredAt());
    }

    public AutomaticLockEventEntry( final LogConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    public AutomaticLockEventEntry( final InstanceConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
}
