/*
 * Adapts the shared LicenseRefreshStrategy to the admin client. The current license comes from the
 * SarahAccessBridge singleton, while installation info and license revision are read through
 * AdminSessionPlainServlet. Proxy settings come from the admin client configuration, and a
 * refreshed licensing result is written back through the servlet. ActivationDialogs.refreshLicense
 * creates one per refresh and passes the LicensingState it returns to
 * showMessageForLicensingState.
 */
package com.calnolio.sarah.admin.license;

import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.sarah.admin.SarahAdminClientConfig;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.license.rest.LicenseRefreshStrategy;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.jetbrains.annotations.Nullable;

public class AdminLicenseRefreshStrategy extends LicenseRefreshStrategy {
    public AdminLicenseRefreshStrategy(@Nullable UserAbortController userAbortController, StatusListener statusListener) {
        super(userAbortController, statusListener);
    }

    @Override
    protected License getCurrentLicense() {
        // Unlike the other getters, the current license is taken from the local bridge instance
        // rather than read through the servlet.
        return getSarahAccessBridge().getLicense();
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
    protected void applyLicense(LicensingResult licensingResult) throws ServerAccessException {
        // Stores the refreshed result through the admin session servlet, the same servlet the
        // getters read from.
        ServletAccess.get(AdminSessionPlainServlet.class).executeApplyLicense(licensingResult);
    }

    /**
     * doPrivileged runs the singleton lookup with this class's own permissions rather than those
     * of every caller on the stack, matching the helper in ActivationDialogs.
     */
    private static SarahAccessBridge getSarahAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
