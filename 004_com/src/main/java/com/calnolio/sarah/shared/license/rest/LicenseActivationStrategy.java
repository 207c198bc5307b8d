package com.calnolio.sarah.shared.license.rest;

import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * Activates a license by serial ID and turns the server's licensing state into a
 * LicenseActivationResult. Progress goes to the status listener as steps out of four.
 */
public abstract class LicenseActivationStrategy extends LicenseStrategyBase {

    /**
     * Result of a license activation.
     */
    public enum LicenseActivationResult {
        /**
         * A new license was applied.
         */
        NEW_LICENSE_APPLIED,

        /** The provided activation code is not valid. */
        INVALID_ACTIVATION_CODE,

        /** The license has been locked. */
        LICENSE_LOCKED,

        /** The license is probably fraudulent and has been locked. */
        POSSIBLE_FRAUD

    }

    /** Flag to deactivate an installation on unsuccessful activation. */
    private final boolean deactivateInstallation;

    /**
     * Constructor.
     * 
     * @param controller  The user abort controller.
     * @param listener  The status listener.
     * @param deactivateInstallation  Set to {@code true} if a failing activation should automatically
     *      deactivate the installation passed to the
     *      {@link LicenseActivationStrategy#activateLicense(String)} method.
     */
    public LicenseActivationStrategy(@Nullable UserAbortController controller, final StatusListener listener,
            boolean deactivateInstallation) {
        super(controller, listener);
        this.deactivateInstallation = deactivateInstallation;
    }

    /**
     * Sends the request as a reactivation. This never returns null: a "no changes" answer from the
     * server throws IllegalStateException, and so does any state other than the four handled
     * below.
     */
    public LicenseActivationResult activateLicense(String serialId)
            throws ServerAccessException, UserAbortedException, LicensingFailedException {
        statusChanged(new Status(UIText.DE("Installation aktivieren"), 1, 4, UIText.DE("Lizenz wird heruntergeladen...")));

        final LicenseServerClient client = createLicenseClient(serialId);
        final LicensingResult result = processLicenseResponse(client, serialId, true);

        if (result == null) {
            throw new IllegalStateException("Null value not valid return value in license activation!");
        }

        switch (result.getLicensingState()) {
            case ACTIVATED: {
                statusChanged(new Status(UIText.DE("Installation aktivieren"), 2, 4, UIText.DE("Lizenz wird übernommen...")));

                // The license is applied before the continuing request is sent. If that request
                // fails, downloadContinuingLicense locks the license and rethrows, so the newly
                // applied license does not remain in place.
                if (result.getContinuingURL() != null) {
                    applyLicense(result);

                    statusChanged(new Status(UIText.DE("Installation aktivieren"), 3, 4,
                            UIText.DE("Lizenz wird aktiviert...")));

                    downloadContinuingLicense(client, result,
                            e -> new Status(UIText.DE("Installation aktivieren"), 3, 4, e.getMessageData()));

                    statusChanged(new Status(UIText.DE("Installation aktivieren"), 4, 4, UIText.DE("Fertig")));

                    return LicenseActivationResult.NEW_LICENSE_APPLIED;
                } else {
                    throw new IllegalStateException("Continuing URL is null!");
                }
            }
            case BLOCKED:
            case BLOCKED_THROUGH_FRAUD: {
                // When deactivateInstallation is set, the blocked result is applied, which
                // replaces the current license. Otherwise the previous license is restored and
                // only the result value reports the lock.
                if (deactivateInstallation) {
                    statusChanged(new Status(UIText.DE("Installation aktivieren"), 3, 4,
                            UIText.DE("Lizenz wird deaktiviert...")));

                    applyLicense(result);
                } else {
                    keepLicense();
                }

                if (result.getLicensingState() == LicensingState.BLOCKED) {
                    return LicenseActivationResult.LICENSE_LOCKED;
                } else {
                    return LicenseActivationResult.POSSIBLE_FRAUD;
                }
            }
            // INACTIVE is also produced when the server reports the license as not found.
            case INACTIVE: {
                keepLicense();
                return LicenseActivationResult.INVALID_ACTIVATION_CODE;
            }
            default:
                throw new IllegalStateException("Illegal licensing state in licensing result "
                        + result.getLicensingState());
        }
    }

    /**
     * Sets the previous license again. Note that this function will be called when
     * licensing fails with an error too (a license lock).
     * 
     * @throws ServerAccessException  If the operation fails.
     */
    protected abstract void keepLicense() throws ServerAccessException;

}
