/*
 * Answers the plain license request by returning the license held by the LicenseController
 * singleton, with no session or database access involved.
 */
package com.calnolio.sarah.servlet.communication.plain;

import com.calnolio.lisa.license.License;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.LicensePlainServlet;

import org.jetbrains.annotations.NotNull;

public class LicensePlainServletImpl extends AbstractPlainServlet implements LicensePlainServlet
{
    @Override
    @NotNull
    public License executeGetLicense() throws ServerAccessException
    {
        // No exception is caught or wrapped here, so whatever the controller throws reaches the
        // caller as is.
        return LicenseController.getInstance().getLicense();
    }
}
