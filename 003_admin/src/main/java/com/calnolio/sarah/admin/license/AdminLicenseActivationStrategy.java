/*
 * Adapts the shared LicenseActivationStrategy to the admin client. Installation info and license
 * revision are read through AdminSessionPlainServlet, proxy settings come from the admin client
 * configuration, and a licensing result handed to applyLicense is written back through the same
 * servlet. ActivationDialogs.activateInstallation creates one per activation, with a fresh abort
 * controller, its status forwarder and a first-start flag derived from the current licensing
 * state.
 */
package com.calnolio.sarah.admin.license;

import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.sarah.admin.SarahAdminClientConfig;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.license.rest.LicenseActivationStrategy;

import org.jetbrains.annotations.Nullable;

public class AdminLicenseActivationStrategy extends LicenseActivationStrategy {
    public AdminLicenseActivationStrategy(@Nullable UserAbortController userAbortController,
                                          StatusListener statusListener, boolean isFirstStart) {
        super(userAbortController, statusListener, isFirstStart);
    }

    @Override
    protected InstallationInfo getInstallationInfo() throws ServerAccessException {
        return ServletAccess.get(AdminSessionPlainServlet.class).executeReadInstallationInfo();
    }

    @Override
    protected int getLicenseRevision() throws ServerAccessException {
        return ServletAccess.get(AdminSessionPlainServlet.class).executeGetLicenseRevision();
    }

    @Override
    protected ProxyConfig getProxyConfig() {
        // The cast requires the running ApplicationConfig to be a SarahAdminClientConfig; any
        // other config type throws ClassCastException here.
        return ((SarahAdminClientConfig) ApplicationConfig.get()).getWebProxyConfig();
    }

    @Override
    protected void keepLicense() throws ServerAccessException {
        // not really anything required to keep the license, it just won't get replaced
    }

    @Override
    protected void applyLicense(LicensingResult licensingResult) throws ServerAccessException {
        // Stores the result through the admin session servlet, the same call ActivationDialogs
        // uses when it records a blocked state.
        ServletAccess.get(AdminSessionPlainServlet.class).executeApplyLicense(licensingResult);
    }
}
