/*
 * This log entry records that an activation period expired and caused a lock. It carries only the
 * base timestamp, so it adds no persistent fields and no XML beyond what the base class writes.
 * Its type is ACTIVATION_PERIOD_EXPIRED_LOCK, and buildLicenseLogEntry turns it into a shared
 * ActivationPeriodExpiredLockEntry with the same time.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.shared.license.log.ActivationPeriodExpiredLockEntry;
import com.calnolio.sarah.shared.license.log.LicenseLogEntry;

import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class ActivationPeriodExpiredEventEntry extends AbstractPersistentLicenseLogEntry implements DefaultObjectGraphMember {

    private static int zeroIndex = 0;

    public ActivationPeriodExpiredEventEntry(@NotNull UTC_MS occurredAt) {
        super(occurredAt);
    }

    ActivationPeriodExpiredEventEntry(@NotNull LNElement element) {
        // The base class decodes occurredAt and throws IllegalStateException if decoding fails.
        super(element);
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement element) { }

    @NotNull
    @Override
    public LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.ACTIVATION_PERIOD_EXPIRED_LOCK;
    }

    @NotNull
    @Override
    public LicenseLogEntry buildLicenseLogEntry() {
        return new ActivationPeriodExpiredLockEntry(getOccurredAt());
    }

    public ActivationPeriodExpiredEventEntry( final LogConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
    public ActivationPeriodExpiredEventEntry( final InstanceConstructorElement _ln_elem ) {
        super( _ln_elem );
    }
}
