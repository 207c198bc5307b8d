/*
 * Refreshes the license of an installation that is already activated and turns the outcome into a
 * dialog for the user. refreshLicense skips the server when the current license carries the
 * ACTIVATION_SERVER module. Otherwise it builds a client through the base class, requests a
 * license with isReactivation false, and then applies, locks or finishes the license depending on
 * the returned state, reporting steps 1 to 4 to the status listener. Subclasses supply the current
 * license plus the base class hooks, and the static helpers map the returned state, or null for no
 * update, to a message.
 */
package com.calnolio.sarah.shared.license.rest;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.license.rest.InvalidLicenseException;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseRefreshStrategy extends LicenseStrategyBase {

    /**
     * Constructor.
     * 
     * @param controller  The user abort controller.
     * @param listener  The status listener.
     */
    public LicenseRefreshStrategy(@Nullable UserAbortController controller, final StatusListener listener) {
        super(controller, listener);
    }

    /**
     * Shows a message for the specified {@code licensingState}.
     * 
     * @param context  The current UI context.
     * @param caption  The message caption.
     * @param licensingState  The new licensing state or null if no license was downloaded.
     * @param noUpdateInfo  Whether a message should be shown if no update is available.
     */
    public static void showMessageForLicensingState(@NotNull final UIContext context, final Data<?> caption,
            @Nullable final LicensingState licensingState, boolean noUpdateInfo) {
        // A null state is what refreshLicense returns when nothing changed, so a dialog appears
        // only if the caller asks for one via noUpdateInfo.
        if (licensingState == null) {
            if (noUpdateInfo) {
                LNOptionPane.showInformationMessage(context.getUiContainer(), caption,
                        UIText.DE("Ihre Lizenz ist bereits auf dem neuesten Stand."));
            }
        } else {
            // Any state other than these four throws, including states refreshLicense can pass
            // through without handling.
            switch (licensingState) {
                case ACTIVATED:
                    LNOptionPane.showInformationMessage(context.getUiContainer(), caption,
                            UIText.DE("Die Lizenz wurde erfolgreich aktualisiert."));
                    break;
                case INACTIVE:
                    // INACTIVE is reported like an invalid-license exception whose reason is
                    // LICENSE_NOT_FOUND, so both paths show the same text.
                    showErrorAboutInvalidLicenseOnActivatedInstallation(context, caption,
                            InvalidLicenseException.Reason.LICENSE_NOT_FOUND);
                    break;
                case BLOCKED:
                    showErrorAboutInvalidLicenseOnActivatedInstallation(context, caption,
                            InvalidLicenseException.Reason.LICENSE_LOCKED);
                    break;
                case BLOCKED_THROUGH_FRAUD:
                    showErrorAboutInvalidLicenseOnActivatedInstallation(context, caption,
                            InvalidLicenseException.Reason.POSSIBLE_FRAUD);
                    break;
                default:
                    throw new IllegalStateException("LicenseRefreshStrategy should not return " + licensingState);
            }
        }
    }

    /**
     * Shows an error dialog on the context's window for each of the three known reasons, and can
     * be called directly when the server rejects the license with an InvalidLicenseException.
     */
    public static void showErrorAboutInvalidLicenseOnActivatedInstallation(@NotNull final UIContext context,
            @NotNull final Data<?> caption, InvalidLicenseException.Reason reason) {
        switch (reason) {
            case LICENSE_NOT_FOUND:
                LNOptionPane.showErrorMessage(context.getXWindow(), caption,
                        UITextBlock.DE("Es konnte keine Lizenz gefunden werden.\nBitte kontaktieren Sie CalnoLio!"));
                break;
            case LICENSE_LOCKED:
                LNOptionPane.showErrorMessage(context.getXWindow(), caption,
                        UITextBlock.DE("Die Lizenz wurde gesperrt.\nBitte kontaktieren Sie CalnoLio, um weitere Informationen zu erhalten!"));
                break;
            case POSSIBLE_FRAUD:
                LNOptionPane.showErrorMessage(context.getXWindow(), caption,
                        UITextBlock.DE("Ihre Installation wurde aufgrund von möglichen Missbrauch gesperrt.\nBitte kontaktieren Sie CalnoLio, um weitere Informationen zu erhalten!"));
                break;
            // Any other reason shows no dialog at all.
            default:
        }
    }

    /**
     * Returns null when no update was performed, either because of the module check below or
     * because the server reported no changes; otherwise it returns the licensing state that was
     * applied.
     */
    @Nullable
    public LicensingState refreshLicense()
            throws LicensingFailedException, UserAbortedException, ServerAccessException {

        final License currentLicense = getCurrentLicense();

        // This check happens before any status is sent, so on this path the listener receives no
        // progress at all.
        if (currentLicense.getLicenseModules().contains(LicenseModule.ACTIVATION_SERVER)) {
            // inform requester that no update was performed
            return null;
        }

        statusChanged(new Status(UIText.DE("Lizenz aktualisieren"), 1, 4, UIText.DE("Lizenz wird heruntergeladen...")));

        final String serialId = currentLicense.getSerialID().stringValue();
        final LicenseServerClient client = createLicenseClient(serialId);
        // Passing false marks this as a refresh rather than a reactivation; NO_CHANGES comes back
        // as null and lock replies come back as the shared blocked results.
        final LicensingResult result = processLicenseResponse(client, serialId, false);

        // No changes, so progress jumps straight from step 1 to step 4.
        if (result == null) {
            statusChanged(new Status(UIText.DE("Lizenz aktualisieren"), 4, 4, UIText.DE("Fertig")));
            return null;
        }

        switch (result.getLicensingState()) {
            case ACTIVATED: {
                statusChanged(new Status(UIText.DE("Lizenz aktualisieren"), 2, 4, UIText.DE("Lizenz wird übernommen...")));

                // The license is applied before the follow-up request; if that request fails,
                // downloadContinuingLicense locks the license and rethrows the exception.
                if (result.getContinuingURL() != null) {
                    applyLicense(result);

                    statusChanged(new Status(UIText.DE("Lizenz aktualisieren"), 3, 4, UIText.DE("Lizenz wird aktiviert...")));

                    downloadContinuingLicense(client, result,
                            e -> new Status(UIText.DE("Lizenz aktualisieren"), 3, 4, e.getMessageData()));

                    statusChanged(new Status(UIText.DE("Lizenz aktualisieren"), 4, 4, UIText.DE("Fertig")));
                } else {
                    throw new IllegalStateException("Continuing URL is null!");
                }
                break;
            }
            case BLOCKED:
            case BLOCKED_THROUGH_FRAUD: {
                statusChanged(new Status(UIText.DE("Lizenz aktualisieren"), 3, 4,
                        UIText.DE("Lizenz wird deaktiviert...")));

                // The blocked results carry License.createNoLicense(), so applying them replaces
                // the current license with an empty one in the given state.
                applyLicense(result);

                break;
            }
            case INACTIVE: {
                statusChanged(new Status(UIText.DE("Lizenz aktualisieren"), 3, 4,
                        UIText.DE("Lizenz wird deaktiviert...")));

                // lockLicense applies the BLOCKED result, so the stored state becomes BLOCKED even
                // though INACTIVE is returned to the caller.
                lockLicense();

                break;
            }
        }

        // A state without a case above is returned unchanged, and nothing is applied for it.
        return result.getLicensingState();
    }

    /**
     * Gets the current license.
     * 
     * @return The current license.
     */
    protected abstract License getCurrentLicense();

}
