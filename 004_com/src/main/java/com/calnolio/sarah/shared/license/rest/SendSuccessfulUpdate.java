package com.calnolio.sarah.shared.license.rest;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.time.Duration;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.rest.InvalidLicenseException;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.license.rest.RequestSender;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.shared.HTTPHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Confirms an update to the license server using a licensing token.
 */
public class SendSuccessfulUpdate {

    /** The client for communication with the activation server. */
    private final LicenseServerClient client;

    /**
     * Constructor. Creates a new {@link LicenseServerClient}.
     * 
     * @param host  The server host.
     * @param proxy  The proxy settings for HTTP communication.
     * @param timeout  The HTTP request timeout.
     * @param controller  The abort controller.
     * @param basicAuthPassword  The basic auth password.
     * @param installationInfo  The information about this installation.
     * @param licenseRevision  The current revision number of the license.
     */
    public SendSuccessfulUpdate(@NotNull HTTPHost host, @NotNull ProxySettings proxy, @NotNull Duration timeout,
            @Nullable UserAbortController controller, @NotNull String basicAuthPassword,
            @NotNull InstallationInfo installationInfo, int licenseRevision) {
        // Delegates with RequestSender.getDefault(). Only the package-private constructor accepts
        // another sender.
        this(host, proxy, timeout, controller, RequestSender.getDefault(), basicAuthPassword, installationInfo,
                licenseRevision);
    }

    /**
     * Constructor with a given request sender.
     * 
     * @param host  The server host.
     * @param proxy  The proxy settings for HTTP communication.
     * @param timeout  The HTTP request timeout.
     * @param controller  The abort controller.
     * @param requestSender  The {@link RequestSender} to use.
     * @param basicAuthPassword  The basic auth password.
     * @param installationInfo  The information about this installation.
     * @param licenseRevision  The current revision number of the license.
     */
    SendSuccessfulUpdate(@NotNull HTTPHost host, @NotNull ProxySettings proxy, @NotNull Duration timeout,
            @Nullable UserAbortController controller, @NotNull RequestSender requestSender,
            @NotNull String basicAuthPassword, @NotNull InstallationInfo installationInfo, int licenseRevision) {
        // The client is created once and reused by every sendUpdateInfo call, with the host,
        // timeout, credentials and revision fixed at construction.
        this.client = new LicenseServerClient(host, proxy, timeout, controller, requestSender, basicAuthPassword,
                installationInfo, licenseRevision);
    }

    /**
     * @param licensingToken The licensing token.
     * @return The LicensingResult sent by the server.
     * @throws UserAbortedException If the user canceled the request.
     * @throws LicensingFailedException In case of an unexpected server or data processing error.
     * @throws InvalidLicenseException If the license is invalid.
     */
    @NotNull
    public LicensingResult sendUpdateInfo(String licensingToken)
        throws UserAbortedException, LicensingFailedException, InvalidLicenseException {

        // The server's result and any exception are passed through unchanged. Nothing is applied
        // locally.
        return client.confirmUpdate(licensingToken);
    }

}
