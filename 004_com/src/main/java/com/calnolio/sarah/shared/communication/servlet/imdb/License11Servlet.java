/*
 * Declares remote license administration: locking and unlocking a license by OID, replacing the
 * lists of licensable apps, sending an activation-code mail with given text, assigning customer
 * IDs in bulk, and listing licenses without a customer ID. The bulk assignment and the listing
 * both return a SimpleTableReport, so their outcomes reach the caller in the same tabular form.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.datamodel.app.AvailableAppInfo;
import com.calnolio.sarah.shared.datamodel.app.AvailableYouniversalAppInfo;

import java.util.Collection;
import java.util.List;

import ln.base_data.text.Text;

@Servlet(2177)
public interface License11Servlet extends PackagedResponseServlet {

    /**
     * updateLockLicense and updateUnlockLicense form a pair acting on the same license OID.
     */
    @MethodKey(2178)
    @Update
    public void updateLockLicense(long licenseOID) throws ServerAccessException;

    @MethodKey(2179)
    @Update
    public void updateUnlockLicense(long licenseOID) throws ServerAccessException;

    /**
     * Takes both app-info lists in one call, so they are passed together rather than one at a
     * time.
     */
    @MethodKey(2827)
    @Update
    void updateLicensableApps(List<AvailableAppInfo> availableAppInfos,
            List<AvailableYouniversalAppInfo> availableYouniversalAppInfos) throws ServerAccessException;

    @MethodKey(3339)
    @ExecuteReading
    public void executeReadingSendActivationCodeEmail(long licenseOID, Text content) throws ServerAccessException;

    @MethodKey(6677)
    @Update
    public SimpleTableReport updateBulkCustomerId(Collection<String> customerIds) throws ServerAccessException;

    @MethodKey(6676)
    @ExecuteReading
    public SimpleTableReport executeReadingLicensesWithoutCustomerId() throws ServerAccessException;

}
