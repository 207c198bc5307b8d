/*
 * Adapts the license activation strategy for activations started while the configuration file is
 * loaded. Installation info, the license revision and the applying of a result all go through the
 * LicenseController singleton. The proxy comes from the current system database's configuration,
 * and keeping the existing license needs no action here.
 */
package com.calnolio.sarah.server.config;

import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.util.status.EmptyStatusListener;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.license.rest.LicenseActivationStrategy;

/**
 * {@link LicenseActivationStrategy} used when loading the license section of the configuration.
 */
final class ConfigLicenseActivation extends LicenseActivationStrategy {

    /**
     * Creates a new ConfigLicenseActivation.
     */
    ConfigLicenseActivation() {
        super(null, EmptyStatusListener.INSTANCE, true);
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
        // Reads the proxy through SystemDatabaseRoot.current(), so activation has to run while a
        // database access is current; the stored proxy configuration is converted with
        // toSerializable before use.
        return SystemDatabaseRoot.current().getConfigManager().getProxyConfig().toSerializable();
    }

    @Override
    protected void applyLicense(LicensingResult licensingResult) {
        LicenseController.getInstance().apply(licensingResult);
    }

    @Override
    protected void keepLicense() {
        // nothing to keep
    }
}
