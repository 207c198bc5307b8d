/*
 * Declares a license node that also provides media documents, exposing its symbol, owner, name,
 * validity end, lock state and tree parent, and building a LicenseRevision from itself.
 */
package com.calnolio.sarah.database.model.license.legacy;

import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.lisa.license.LicenseRevision;
import com.calnolio.sarah.database.model.tree.Node;

import ln.base_data.other.Symbol;
import ln.base_data.time.point.UTC_MS;

public interface Pre11LicenseNode extends com.calnolio.sarah.database.model.license.LicenseNode, MediaDocumentProvider
{
    @Override
    Symbol getSymbol();

    String getLicenseOwner();

    ln.base_data.text.Name getName();

    UTC_MS getValidUntil();

    boolean isLicenseLocked();

    Node getParent();

    LicenseRevision createLicenseRevision();
}
