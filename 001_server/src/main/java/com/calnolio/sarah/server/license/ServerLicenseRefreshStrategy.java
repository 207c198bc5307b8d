/*
 * Connects the server to the shared license refresh logic. The current license, installation info
 * and revision are read from the LicenseController singleton, and the proxy comes from the admin
 * servlet's software update settings. A refresh result is handed back to the same controller to
 * apply.
 */
package com.calnolio.sarah.server.license;

import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.sarah.server.communication.servlet.plain.admin.AdminSessionPlainServletImpl;
import com.calnolio.sarah.shared.license.rest.LicenseRefreshStrategy;

import org.jetbrains.annotations.Nullable;

public class ServerLicenseRefreshStrategy extends LicenseRefreshStrategy {

    /**
     * The abort controller may be null, and both arguments are passed straight to the base
     * strategy.
     */
    public ServerLicenseRefreshStrategy(@Nullable UserAbortController abortController, StatusListener statusListener) {
        super(abortController, statusListener);
    }

    @Override
    protected License getCurrentLicense() {
        return LicenseController.getInstance().getLicense();
    }

    @Override
    protected InstallationInfo getInstallationInfo() {
        return LicenseController.getInstance().getInstallationInfo();
    }

    @Override
    protected int getLicenseRevision() {
        return LicenseController.getInstance().getLicenseRevision();
    }

    @Override
    protected ProxyConfig getProxyConfig() {
        return AdminSessionPlainServletImpl.getSoftwareUpdateProxyConfig();
    }

    @Override
    protected void applyLicense(LicensingResult result) {
        LicenseController.getInstance().apply(result);
    }
}
