package com.calnolio.sarah.database.model.license.license11.licenselog;

import com.calnolio.sarah.shared.license.log.LicenseLogEntry;

import ln.base_data.time.point.UTC_MS;
import ln.imdb.Persistent;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * A log entry about a license event.
 *
 */
@Persistent
public interface PersistentLicenseLogEntry {

    /**
     * The constant's name is what writeLogEntryTypeAttribute stores. getFromXML reads it back to
     * choose the constructor, so each implementation must return its own constant.
     */
    @NotNull LicenseLogEntryType getLicenseLogEntryType();

    /**
     * Returns the information about when this log entry occurred.
     *
     * @return The information about when this log entry occurred
     */
    @NotNull UTC_MS getOccurredAt();

    /**
     * Builds a license log entry from this entry that is detached from the persistent layer.
     *
     * @return The built license log entry
     */
    @NotNull LicenseLogEntry buildLicenseLogEntry();

    /**
     * Returns the XML representation of this item.
     *
     * @param tag The tag with which to generate the XML element.
     * @return The XML representation of this item.
     */
    @NotNull LNElement getXMLElement(String tag);
}
