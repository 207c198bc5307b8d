package com.calnolio.sarah.shared.license.rest;

import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.license.rest.InvalidLicenseException;
import com.calnolio.lisa.license.rest.LicenseProcessResponse;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.license.rest.RequestSender;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.util.function.Function;

import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared flow for activation and refresh. It builds the server client from data the subclass
 * supplies, turns server responses into LicensingResult values and sends the follow-up request.
 */
abstract class LicenseStrategyBase {

    /**
     * These shared instances are reused for every lock, fraud-lock and not-found outcome. Each
     * holds a no-license with revision -1 and an empty continuing URL, so applying one replaces
     * the current license with no license.
     */
    private static final LicensingResult blockedResult = new LicensingResult(License.createNoLicense(), -1,
            LicensingState.BLOCKED, Text.NIL, "");

    private static final LicensingResult blockedThroughFraudResult = new LicensingResult(License.createNoLicense(), -1,
            LicensingState.BLOCKED_THROUGH_FRAUD, Text.NIL, "");

    private static final LicensingResult inactiveResult = new LicensingResult(License.createNoLicense(), -1,
            LicensingState.INACTIVE, Text.NIL, "");

    /** The user abort controller associated with the request process. */
    @Nullable
    private final UserAbortController controller;

    private final StatusListener listener;
    /**
     * Constructor.
     * 
     * @param controller  The abort controller to use or null if the activation cannot be aborted by the user.
     * @param listener  The {@link StatusListener} for status changes.
     */
    LicenseStrategyBase(@Nullable UserAbortController controller, final StatusListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * Gets information about this client installation for the license activation.
     * @return The installation info.
     * @throws ServerAccessException If the operation fails.
     */
    protected abstract InstallationInfo getInstallationInfo() throws ServerAccessException;

    /**
     * Gets the current revision of the license.
     * @return The revision number.
     * @throws ServerAccessException If the operation fails.
     */
    protected abstract int getLicenseRevision() throws ServerAccessException;

    /**
     * Gets the proxy settings to use for the HTTP connection.
     * @return The proxy settings.
     */
    protected abstract ProxyConfig getProxyConfig();

    /**
     * Gets the {@link RequestSender} for HTTP communication.
     * 
     * @return The request sender.
     */
    protected RequestSender getRequestSender() {
        return RequestSender.getDefault();
    }

    /**
     * Applies a licensing result.
     * @param licensingResult  The license to apply.
     * @throws ServerAccessException  If the application fails.
     */
    protected abstract void applyLicense(final LicensingResult licensingResult) throws ServerAccessException;

    /**
     * Reads the installation info and revision from the subclass on every call. Either read may
     * throw ServerAccessException before any request is sent.
     */
    @NotNull
    LicenseServerClient createLicenseClient(String serialId) throws ServerAccessException {
        return new LicenseServerClient(SarahKeys.LicenseServer.LICENSE_SERVER_HOST, getProxyConfig().toProxySettings(),
                Timeouts.DEFAULT_TIMEOUT, controller, getRequestSender(), serialId, getInstallationInfo(),
                getLicenseRevision());
    }

    protected final void statusChanged(final Status status) {
        listener.statusChanged(status);
    }

    /**
     * Locks the license.
     * @throws ServerAccessException  If the operation fails.
     */
    protected final void lockLicense() throws ServerAccessException {
        applyLicense(blockedResult);
    }

    /**
     * Returns null only for NO_CHANGES. An InvalidLicenseException is not propagated: it becomes a
     * blocked, fraud-blocked or inactive result depending on its reason. An unknown response type
     * or reason throws IllegalStateException.
     */
    LicensingResult processLicenseResponse(final LicenseServerClient client, String serialId,
            boolean isReactivation) throws UserAbortedException, LicensingFailedException {
        try {
            LicenseProcessResponse licenseProcessResponse = client.requestLicense(serialId, isReactivation);

            switch (licenseProcessResponse.getLicenseActivationResultType()) {
                case NO_CHANGES:
                    // returns null for no update
                    return null;
                case LICENSE_LOCKED:
                    return blockedResult;
                case POSSIBLE_FRAUD_LOCK:
                    return blockedThroughFraudResult;
                case LICENSE_LOCATION:
                    return client.downloadLicense(licenseProcessResponse);
                default:
                    throw new IllegalStateException("snh: unexpected LicenseActivationResult");
            }
        } catch (InvalidLicenseException e) {
            // invalid license -> inactive or blocked, depending on reason
            switch (e.getReason()) {
                case POSSIBLE_FRAUD:
                    return blockedThroughFraudResult;
                case LICENSE_LOCKED:
                    return blockedResult;
                case LICENSE_NOT_FOUND:
                    return inactiveResult;
                default:
                    throw new IllegalStateException("Unknown reason " + e.getReason());
            }
        }
    }

    void downloadContinuingLicense(LicenseServerClient client, LicensingResult licensingResult,
            Function<LicensingFailedException, Status> resultStatusProducer)
            throws ServerAccessException, UserAbortedException, LicensingFailedException {
        // Without a continuing URL, nothing is sent and nothing is locked.
        if (licensingResult.getContinuingURL() != null) {
            // The revision is read here, after both callers have applied the new license, not
            // taken from when the client was created.
            int licenseRevisionNumber = getLicenseRevision();

            try {
                client.sendLicenseRequest(licensingResult.getContinuingURL(), licenseRevisionNumber);
            } catch (LicensingFailedException e) {
                // lock the license if the continuing request fails
                statusChanged(resultStatusProducer.apply(e));
                lockLicense();
                throw e;
            }
        }
    }

}
