package com.calnolio.sarah.shared.license.rest;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.time.Duration;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.rest.InstallationDeactivationResponse;
import com.calnolio.lisa.license.rest.InvalidLicenseException;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.license.rest.RequestSender;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.shared.HTTPHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class for deactivating an installation on the online activation server.
 */
public class LicenseDeactivation {

    /** The client for communication with the activation server. */
    private final LicenseServerClient client;

    /** The serial ID of the license to deactivate. */
    private final String serialId;

    /**
     * Constructor using {@link RequestSender#getDefault()}.
     * 
     * @param host  The server host.
     * @param proxy  The proxy settings for HTTP communication.
     * @param timeout  The HTTP request timeout.
     * @param controller  The abort controller.
     * @param basicAuthPassword  The basic auth password.
     * @param installationInfo  The information about this installation.
     * @param licenseRevision  The current revision number of the license.
     * @param serialId  The serial ID of the license to deactivate.
     */
    public LicenseDeactivation(@NotNull HTTPHost host, @NotNull ProxySettings proxy, @NotNull Duration timeout,
            @Nullable UserAbortController controller, @NotNull String basicAuthPassword,
            @NotNull InstallationInfo installationInfo, int licenseRevision, @NotNull String serialId) {
        // Delegates to the second constructor with RequestSender.getDefault(). Use the second
        // constructor directly to supply another sender.
        this(host, proxy, timeout, controller, RequestSender.getDefault(), basicAuthPassword, installationInfo, licenseRevision,
                serialId);
    }

    /**
     * Constructor with dependency injection.
     * 
     * @param host  The server host.
     * @param proxy  The proxy settings for HTTP communication.
     * @param timeout  The HTTP request timeout.
     * @param controller  The abort controller.
     * @param requestSender  The {@link RequestSender} to use.
     * @param basicAuthPassword  The basic auth password.
     * @param installationInfo  The information about this installation.
     * @param licenseRevision  The current revision number of the license.
     * @param serialId  The serial ID of the license to deactivate.
     */
    public LicenseDeactivation(@NotNull HTTPHost host, @NotNull ProxySettings proxy, @NotNull Duration timeout,
            @Nullable UserAbortController controller, @NotNull RequestSender requestSender, @NotNull String basicAuthPassword,
            @NotNull InstallationInfo installationInfo, int licenseRevision, @NotNull String serialId) {
        // The client is built once here. Every deactivateLicense call reuses the same host, proxy,
        // timeout, credentials, installation info and revision.
        this.client = new LicenseServerClient(host, proxy, timeout, controller, requestSender, basicAuthPassword,
                installationInfo, licenseRevision);
        this.serialId = serialId;
    }

    /**
     * Deactivates the installation with the assigned serial ID.
     * 
     * @return Information about the deactivation.
     * @throws UserAbortedException  If the user aborted the request.
     * @throws LicensingFailedException  In case of an unexpected server or data processing error.
     * @throws InvalidLicenseException  If the license is invalid.
     */
    @NotNull
    public InstallationDeactivationResponse deactivateLicense() throws UserAbortedException, LicensingFailedException,
            InvalidLicenseException {
        // Each call sends one deactivation request for the stored serial ID, so repeated calls
        // send repeated requests. Exceptions from the client are passed through unchanged.
        return client.deactivateInstallation(serialId);
    }

}
