/*
 * Runs the admin client's interactive licensing flows: activating with a code, refreshing the
 * cached license, deactivating the installation and confirming a finished software update. Each
 * flow creates its own UserAbortController and PleaseWaitStatusForwarder and runs the remote and
 * servlet work through PleaseWaitFactory.showIfNecessary. On normal return it calls the caller's
 * licenseInnerUpdate with the licensing state and license re-read from SarahAccessBridge, then
 * shows a result message. Failures arrive as ExecutionException and their cause goes to
 * showErrorDialog. The exception is InvalidLicenseException in deactivation and update completion:
 * there applyBlockedLicenseState has already stored a blocked state through the servlet, and a
 * reason-specific message is shown instead.
 */
package com.calnolio.sarah.admin.license;

import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.license.rest.InstallationDeactivationResponse;
import com.calnolio.lisa.license.rest.InvalidLicenseException;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitStatusForwarder;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.license.rest.LicenseActivationStrategy;
import com.calnolio.sarah.shared.license.rest.LicenseDeactivation;
import com.calnolio.sarah.shared.license.rest.LicenseRefreshStrategy;
import com.calnolio.sarah.shared.license.rest.SendSuccessfulUpdate;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * This is a collection of licensing related dialogs cocerning activation.
 */
public class ActivationDialogs {

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private ActivationDialogs() {
    }

    /**
     * Activates an installation interactively.
     *
     * @param uiContext the reference UIContext
     */
    public static void activateInstallation(@NotNull UIContext uiContext,
                                            @NotNull BiConsumer<LicensingState, License> licenseInnerUpdate) {

        UIText myDialogTitle = UIText.DE("Installation aktivieren");
        // The code dialog comes first; a cancel returns before any status read, network call or
        // callback.
        final ActivationCodeDialog.ActivationCodeResult activationCode =
                ActivationCodeDialog.showActivationCodeDialog(uiContext);
        if (activationCode.wasDialogCanceled()) {
            return;
        }

        // Trimming makes a code pasted with surrounding blanks or a trailing newline reach the
        // strategy as the bare code.
        final String activationCodeText = activationCode.getReturnable().trim();

        try {
            // The abort controller and status forwarder are passed both to the please-wait dialog
            // and to the strategy, so the dialog and the running work share them for this single
            // call.
            UserAbortController userAbortController = new UserAbortController(true);
            PleaseWaitStatusForwarder pleaseWaitStatusForwarder = new PleaseWaitStatusForwarder();
            LicenseActivationStrategy.LicenseActivationResult activationResult = PleaseWaitFactory.showIfNecessary(uiContext, myDialogTitle, pleaseWaitStatusForwarder,
                    () -> {
                        // The state is read inside the task, before activating. INACTIVE, BLOCKED
                        // and BLOCKED_THROUGH_FRAUD make isFirstStart true; any other state passes
                        // false to the strategy.
                        LicensingState licensingState = getSarahAccessBridge().getVirtualSocket().readLicensingState();
                        boolean isFirstStart = licensingState == LicensingState.INACTIVE
                                || licensingState == LicensingState.BLOCKED
                                || licensingState == LicensingState.BLOCKED_THROUGH_FRAUD;
                        return new AdminLicenseActivationStrategy(userAbortController,
                                pleaseWaitStatusForwarder, isFirstStart).activateLicense(activationCodeText);
                    },
                    userAbortController);
            // The callback runs before the switch, so it fires for every result that returns
            // normally, including invalid code, locked and fraud. The caller then sees the state
            // re-read after the attempt, not the one from before it.
            licenseInnerUpdate.accept(getSarahAccessBridge().getVirtualSocket().readLicensingState(),
                    getSarahAccessBridge().getLicense());
            assert activationResult != null;
            switch (activationResult) {
                case NEW_LICENSE_APPLIED:
                    LNOptionPane.showInformationMessage(uiContext.getUiContainer(), myDialogTitle,
                            UIText.DE("Die Lizenz wurde erfolgreich aktiviert."));
                    break;
                case INVALID_ACTIVATION_CODE:
                    LNOptionPane.showErrorMessage(uiContext.getXWindow(), myDialogTitle,
                            UITextBlock.DE("Zur eingegebenen Seriennummer oder zum eingegebenen Aktivierungscode " +
                                    "konnte keine Lizenz gefunden werden.\n" +
                                    "Bitte versuchen Sie es erneut!"));
                    break;
                case LICENSE_LOCKED:
                    LNOptionPane.showErrorMessage(uiContext.getXWindow(), myDialogTitle,
                            UITextBlock.DE("Die eingegebene Seriennummer oder der eingegebene Aktivierungscode verweist" +
                                    " auf eine gesperrte Lizenz.\n" +
                                    "Bitte kontaktieren Sie Examplesoft, um weitere Informationen zu erhalten!"));
                    break;
                case POSSIBLE_FRAUD:
                    LNOptionPane.showErrorMessage(uiContext.getXWindow(), myDialogTitle,
                            UITextBlock.DE("Die eingegebene Seriennummer oder der eingegebene Aktivierungscode ist " +
                                    "bereits in Verwendung.\n" +
                                    "Bitte kontaktieren Sie Examplesoft, um weitere Informationen zu erhalten!"));
                    break;
                // Any result constant without a branch above fails with an exception instead of
                // ending without a message.
                default:
                    throw new IllegalStateException("Unknown LicenseActivationResult: " + activationResult);
            }
        } catch (ExecutionException e) {
            // Only the wrapped cause is shown; licenseInnerUpdate is not called on this path, so
            // the caller keeps its previous state.
            showErrorDialog(uiContext, myDialogTitle, e.getCause());
        }
    }

    /**
     * Refreshes the locally cached license from the license server.
     *
     * @param uiContext      the UIContext in which the dialog is shown
     * @param showSuccessMsg true if a success message is shown
     */
    public static void refreshLicense(@NotNull UIContext uiContext,
                                      @NotNull BiConsumer<LicensingState, License> licenseInnerUpdate,
                                      boolean showSuccessMsg) {
        UIText myDialogTitle = UIText.DE("Lizenz aktualisieren");

        try {
            UserAbortController userAbortController = new UserAbortController(true);
            PleaseWaitStatusForwarder pleaseWaitStatusForwarder = new PleaseWaitStatusForwarder();
            // The refresh strategy reports its outcome as a LicensingState rather than a dedicated
            // result type.
            LicensingState refreshResult = PleaseWaitFactory.showIfNecessary(uiContext, myDialogTitle, pleaseWaitStatusForwarder,
                    () -> new AdminLicenseRefreshStrategy(userAbortController,
                            pleaseWaitStatusForwarder).refreshLicense(),
                    userAbortController);
            // A null result skips the callback but is still handed to showMessageForLicensingState
            // below.
            if (refreshResult != null) {
                licenseInnerUpdate.accept(getSarahAccessBridge().getVirtualSocket().readLicensingState(),
                        getSarahAccessBridge().getLicense());
            }

            // showSuccessMsg is passed through, so the caller decides whether a successful refresh
            // is announced.
            LicenseRefreshStrategy.showMessageForLicensingState(uiContext, myDialogTitle, refreshResult, showSuccessMsg);
        } catch (ExecutionException e) {
            showErrorDialog(uiContext, myDialogTitle, e.getCause());
        }
    }

    /**
     * Deactivates an installation interactively.
     *
     * @param context the UIContext
     */
    static void deactivateInstallation(@NotNull UIContext context,
                                       @NotNull BiConsumer<LicensingState, License> licenseInnerUpdate) {
        UIText myDialogTitle = UIText.DE("Installation deaktivieren");
        // The user must confirm first; answering no returns before any servlet or license server
        // call.
        boolean doIt = LNOptionPane.showYesNoDialog(context.getUiContainer(), myDialogTitle, UITextBlock.DE(
                "Sie sind dabei, die Installation zu deaktivieren.\n" +
                        "Wollen Sie den Vorgang fortsetzen?"));
        if (!doIt) {
            return;
        }

        try {
            UserAbortController userAbortController = new UserAbortController(true);
            PleaseWaitStatusForwarder pleaseWaitStatusForwarder = new PleaseWaitStatusForwarder();
            InstallationDeactivationResponse resultData = PleaseWaitFactory.showIfNecessary(context, myDialogTitle, pleaseWaitStatusForwarder,
                    () -> {
                        try {
                            // Progress is reported as steps 0, 1 and 2 out of 2: gathering data,
                            // deactivating at the license server, done.
                            pleaseWaitStatusForwarder.statusChanged(new Status(UIText.NIL, 0, 2,
                                    UIText.DE("Informationen zur Installation werden gesammelt...")));
                            // One servlet handle serves all local reads and the final local
                            // deactivation.
                            AdminSessionPlainServlet servlet = ServletAccess.get(AdminSessionPlainServlet.class);
                            InstallationInfo installationInfo = servlet.executeReadInstallationInfo();
                            String activationCodeText = servlet.executeReadActivationCode();
                            // The serial ID of the bridge's current license is sent together with
                            // the installation info, license revision and stored activation code.
                            String sealId = getSarahAccessBridge().getLicense().getSerialID().stringValue();
                            int licenseRevision = servlet.executeGetLicenseRevision();

                            LicenseDeactivation deactivation = new LicenseDeactivation(SarahKeys.LicenseServer.LICENSE_SERVER_HOST,
                                    ApplicationConfig.get().getWebProxyConfig().toProxySettings(),
                                    Timeouts.DEFAULT_TIMEOUT, userAbortController, sealId,
                                    installationInfo, licenseRevision, activationCodeText);

                            pleaseWaitStatusForwarder.statusChanged(new Status(UIText.NIL, 1, 2,
                                    UIText.DE("Lizenz wird deaktiviert...")));
                            // The license server call comes before the local deactivation. If it
                            // throws, executeDeactivateInstallation is never reached and the local
                            // installation is left as it was.
                            InstallationDeactivationResponse deactivationResponse = deactivation.deactivateLicense();

                            // Reached only after the license server returned a response.
                            servlet.executeDeactivateInstallation();

                            pleaseWaitStatusForwarder.statusChanged(new Status(UIText.NIL, 2, 2,
                                    UIText.DE("Fertig")));
                            return deactivationResponse;
                        } catch (InvalidLicenseException e) {
                            applyBlockedLicenseState(e);
                            throw e;
                        }
                    },
                    userAbortController);
            licenseInnerUpdate.accept(getSarahAccessBridge().getVirtualSocket().readLicensingState(),
                    getSarahAccessBridge().getLicense());
            // The activation code and validity end from the server response are shown to the user
            // in a dedicated dialog.
            InstallationDeactivatedDialog.show(context, resultData.getActivationCode(), resultData.getValidUntil());
        } catch (ExecutionException e) {
            final Throwable throwable = e.getCause();
            // Invalid-license failures re-read the state before the message, because
            // applyBlockedLicenseState may just have changed it. Other causes go to the generic
            // error dialog without a callback.
            if (throwable instanceof InvalidLicenseException) {
                licenseInnerUpdate.accept(
                        getSarahAccessBridge().getVirtualSocket().readLicensingState(),
                        getSarahAccessBridge().getLicense());
                LicenseRefreshStrategy.showErrorAboutInvalidLicenseOnActivatedInstallation(context,
                        myDialogTitle, ((InvalidLicenseException) throwable).getReason());
            } else {
                showErrorDialog(context, myDialogTitle, throwable);
            }
        }
    }

    /**
     * Makes a call to the license server to inform it that a software update has been completed
     * and abtains the new seal to continue working.
     *
     * @param context the UIContext
     */
    public static void completeSoftwareUpdate(@NotNull UIContext context,
                                              @NotNull BiConsumer<LicensingState, License> licenseInnerUpdate) {
        UIText myDialogTitle = UIText.DE("Software-Update abschließen");

        try {
            UserAbortController userAbortController = new UserAbortController(true);
            PleaseWaitStatusForwarder pleaseWaitStatusForwarder = new PleaseWaitStatusForwarder();
            PleaseWaitFactory.showIfNecessary(context, myDialogTitle, pleaseWaitStatusForwarder,
                    () -> {
                        try {
                            // Progress runs over four points, 0 to 3 out of 3: gathering data,
                            // sending confirmation, applying locally, done.
                            pleaseWaitStatusForwarder.statusChanged(new Status(UIText.NIL, 0, 3,
                                    UIText.DE("Informationen zur Installation werden gesammelt...")));
                            // The license is read once, only for its serial ID in the confirmation
                            // request below.
                            License license = getSarahAccessBridge().getLicense();
                            InstallationInfo installationInfo =
                                    ServletAccess.get(AdminSessionPlainServlet.class).executeReadInstallationInfo();
                            String updateId = ServletAccess.get(AdminSessionPlainServlet.class).executeReadUpdateID();
                            int licenseRevision =
                                    ServletAccess.get(AdminSessionPlainServlet.class).executeGetLicenseRevision();

                            pleaseWaitStatusForwarder.statusChanged(new Status(UIText.NIL, 1, 3,
                                    UIText.DE("Sende Bestätigung an Lizenzserver...")));
                            // The update ID read from the server is what sendUpdateInfo reports.
                            // The LicensingResult it returns is the input for
                            // executeUnblockAfterUpdate.
                            LicensingResult updateData = new SendSuccessfulUpdate(SarahKeys.LicenseServer.LICENSE_SERVER_HOST,
                                    ApplicationConfig.get().getWebProxyConfig().toProxySettings(), Timeouts.DEFAULT_TIMEOUT,
                                    userAbortController, license.getSerialID().stringValue(), installationInfo, licenseRevision)
                                    .sendUpdateInfo(updateId);

                            pleaseWaitStatusForwarder.statusChanged(new Status(UIText.NIL, 2, 3,
                                    UIText.DE("Aktiviere Installation...")));
                            // Runs only once the license server has answered. If that call throws,
                            // this step is skipped and the flow changes nothing locally.
                            ServletAccess.get(AdminSessionPlainServlet.class).executeUnblockAfterUpdate(updateData);

                            pleaseWaitStatusForwarder.statusChanged(new Status(UIText.NIL, 3, 3,
                                    UIText.DE("Fertig")));
                            // The flow needs no value; success is signalled by returning normally
                            // from the task.
                            return null;
                        } catch (InvalidLicenseException e) {
                            applyBlockedLicenseState(e);
                            throw e;
                        }
                    },
                    userAbortController);
            licenseInnerUpdate.accept(getSarahAccessBridge().getVirtualSocket().readLicensingState(),
                    getSarahAccessBridge().getLicense());
            LNOptionPane.showInformationMessage(context.getUiContainer(), myDialogTitle,
                    UIText.DE("Das Software-Update wurde erfolgreich abgeschlossen."));
        } catch (ExecutionException e) {
            final Throwable throwable = e.getCause();
            // Same split as in deactivateInstallation: the state is re-read after a possible
            // blocked-state write, then a reason-specific message is shown.
            if (throwable instanceof InvalidLicenseException) {
                licenseInnerUpdate.accept(
                        getSarahAccessBridge().getVirtualSocket().readLicensingState(),
                        getSarahAccessBridge().getLicense());
                LicenseRefreshStrategy.showErrorAboutInvalidLicenseOnActivatedInstallation(context,
                        myDialogTitle, ((InvalidLicenseException) throwable).getReason());
            } else {
                showErrorDialog(context, myDialogTitle, throwable);
            }
        }
    }

    /**
     * Picks the presentation by exception type. User aborts show nothing, server access errors use
     * ServerAccessUIUtil, LicensingFailedException shows its own message data, and anything else
     * shows its raw message and is logged as fatal.
     */
    private static void showErrorDialog(@NotNull UIContext context, @NotNull Data<?> title, Throwable throwable) {
        // A cancel from the please-wait dialog surfaces here as UserAbortedException and returns
        // without any dialog.
        if (throwable instanceof UserAbortedException) {
            return;
        }

        if (throwable instanceof ServerAccessException) {
            ServerAccessUIUtil.showErrorMessage(context, (ServerAccessException) throwable);
            return;
        }

        if (throwable instanceof LicensingFailedException) {
            LicensingFailedException exception = (LicensingFailedException) throwable;
            LNExceptionDialogCreator.newDialog(Objects.requireNonNull(context)).withTitle(title)
                    .withMessage(exception.getMessageData())
                    .withThrowable(exception).show();
        } else {
            // getMessage may be null; Text.NIL is then used so the dialog still opens with the
            // throwable attached.
            String errorText = throwable.getMessage();
            LNExceptionDialogCreator.newDialog(Objects.requireNonNull(context)).withTitle(title)
                    .withMessage(errorText == null ? Text.NIL : Text.valueOf(errorText))
                    .withThrowable(throwable).show();
            // Only this generic branch logs; the other types are shown without logging.
            Logger.fatal(throwable);
        }
    }

    /**
     * Fraud maps to BLOCKED_THROUGH_FRAUD and locked to BLOCKED, each stored as a no-license
     * LicensingResult; any other reason writes nothing. If the servlet call throws
     * ServerAccessException, that exception leaves the task in place of the
     * InvalidLicenseException.
     */
    private static void applyBlockedLicenseState(InvalidLicenseException e) throws ServerAccessException {
        if (e.getReason() == InvalidLicenseException.Reason.POSSIBLE_FRAUD) {
            ServletAccess.get(AdminSessionPlainServlet.class).executeApplyLicense(new LicensingResult(
                    License.createNoLicense(), -1, LicensingState.BLOCKED_THROUGH_FRAUD, Text.NIL, ""));
        } else if (e.getReason() == InvalidLicenseException.Reason.LICENSE_LOCKED) {
            ServletAccess.get(AdminSessionPlainServlet.class).executeApplyLicense(new LicensingResult(
                    License.createNoLicense(), -1, LicensingState.BLOCKED, Text.NIL, ""));
        }
    }

    /**
     * doPrivileged runs the singleton lookup with this class's own permissions rather than those
     * of every caller on the stack.
     */
    private static SarahAccessBridge getSarahAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
