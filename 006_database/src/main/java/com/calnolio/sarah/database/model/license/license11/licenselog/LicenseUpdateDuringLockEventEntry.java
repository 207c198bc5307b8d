/*
 * Persists a license log entry for a license update made while the license was locked, and it adds
 * no fields to what the superclass holds. It round-trips through XML with nothing of its own to
 * write. It converts to a detached LicenseUpdateDuringLockEntry carrying just the occurrence time.
 */
package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.shared.license.log.LicenseLogEntry;
import com.calnolio.sarah.shared.license.log.LicenseUpdateDuringLockEntry;

import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class LicenseUpdateDuringLockEventEntry extends AbstractPersistentLicenseLogEntry
        implements DefaultObjectGraphMember {

    private static int ownFieldCount = 0;

    public LicenseUpdateDuringLockEventEntry(
            @NotNull UTC_MS occurredAt) {
        super(occurredAt);
    }

    /**
     * Serves as this type's creator in LicenseLogEntryType, and all reading of the element is done
     * by the superclass.
     */
    LicenseUpdateDuringLockEventEntry(@NotNull LNElement xmlElement) {
        super(xmlElement);
    }

    @Override
    protected void fillXMLElement(@NotNull LNElement xmlElement) {
        // no own fields to write
    }

    @Override
    public @NotNull LicenseLogEntryType getLicenseLogEntryType() {
        return LicenseLogEntryType.LICENSE_UPDATE_DURING_LOCK;
    }

    @Override
    public @NotNull LicenseLogEntry buildLicenseLogEntry() {
        return new LicenseUpdateDuringLockEntry(this.getOccurredAt());
    }

    public LicenseUpdateDuringLockEventEntry(LogConstructorElement element) {
        super(element);
    }

    public LicenseUpdateDuringLockEventEntry(InstanceConstructorElement element) {
        super(element);
    }
}
