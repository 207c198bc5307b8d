/*
 * Runs an online software update from a UI action as a chain of gates, where each gate must pass
 * before the next runs. First the licensing state must be activated. Then the license is refreshed
 * inside a please-wait dialog, and the update dialog lets the user pick a version. That choice is
 * validated, and the update task starts behind a second please-wait dialog. A false result or a
 * cancelled dialog ends the chain, because each gate shows its own message. The abort controller
 * given to the task deletes the selected version's directory and the launcher config when the user
 * aborts.
 */
package com.calnolio.sarah.server.misc;

import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.update.UpdateValidator;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitBuilder;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitCloser;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitStatusForwarder;
import com.calnolio.sarah.server.communication.servlet.plain.admin.AdminSessionPlainServletImpl;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.license.ServerLicenseRefreshStrategy;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.update.OnlineUpdateTask;
import com.calnolio.sarah.server.update.SoftwareUpdateDialogCreator;
import com.calnolio.sarah.shared.license.rest.LicenseRefreshStrategy;

import java.awt.event.ActionEvent;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * An action to trigger a software update. First, it is tried to refresh the license.
 * If successful, an update dialog allows to choose an available update version. In a please-wait dialog,
 * the update is then carried out.
 */
class OnlineUpdateAction extends AbstractUserAction {

    /**
     * Shared title for the license-refresh please-wait dialog, its result message and both error
     * dialogs in refreshLicenseAndConfirm.
     */
    private static final UIText LICENSE_UPDATE_TITLE = UIText.DE("Lizenz aktualisieren");

    /**
     * Creates the action.
     *
     * @param uiContext The UIContext to be used for this Action.
     */
    OnlineUpdateAction(UIContext uiContext) {
        super(uiContext, UIText.DE("Online-Update"), Symbol.SYNCHRONIZE_16);
    }

    protected void execute(ActionEvent event) {
        // The && short-circuits, so the refresh is only tried for an activated license, and the
        // update dialog only opens when the refresh confirms.
        if (isLicenseActivated() && refreshLicenseAndConfirm()) {
            final SoftwareUpdateDialogCreator.Result result = SoftwareUpdateDialogCreator.showDialog(getParentContainer().getXWindow(), getUIContext(), PlatformUtil.getInstance().currentBrowserSettings(), VersionService.getSoftwareVersion());
            // A cancelled update dialog ends the action without any further message.
            if (!result.wasDialogCanceled()) {
                if (validateUpdate(result.getSelectedSoftwareVersion())) {
                    runUpdate(result);
                }
            }
        }
    }

    private boolean isLicenseActivated() {
        final boolean licenseActivated = LicenseController.getInstance().getLicensingState() == LicensingState.ACTIVATED;
        if (!licenseActivated) {
            // The licensing state is read a second time here only to choose the text that explains
            // why no update is possible.
            LNOptionPane.showErrorMessage(getParentContainer(), UIText.DE("Software-Update"), LicensingState.getNoUpdateText(LicenseController.getInstance().getLicensingState()));
        }
        return licenseActivated;
    }

    private UIContainer getParentContainer() {
        return getUIContext().getUiContainer();
    }


    @SneakyThrows
    private boolean refreshLicenseAndConfirm() {
        final PleaseWaitStatusForwarder statusForwarder = new PleaseWaitStatusForwarder();
        // One abort controller is shared by the please-wait dialog and the refresh strategy, so an
        // abort in the dialog reaches the running refresh.
        final UserAbortController userAbortController = new UserAbortController(true);
        try {
            // The refresh runs as the task handed to showIfNecessary, and any failure comes back
            // wrapped in an ExecutionException.
            LicensingState licensingState = PleaseWaitFactory.showIfNecessary(getUIContext(), LICENSE_UPDATE_TITLE, statusForwarder,
                    () -> new ServerLicenseRefreshStrategy(userAbortController, statusForwarder).refreshLicense(), userAbortController);
            LicenseRefreshStrategy.showMessageForLicensingState(getUIContext(), LICENSE_UPDATE_TITLE, licensingState, false);
            // A null state counts as success, just like ACTIVATED. Any other state returns false
            // after its message has been shown.
            return (licensingState == null || licensingState == LicensingState.ACTIVATED);
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            // A UserAbortedException skips both dialogs; only the other causes are shown to the
            // user.
            if (!(cause instanceof UserAbortedException)) { // user abort has already been handled. Do nothing…
                if (e.getCause() instanceof LicensingFailedException) {
                    // license refresh went wrong
                    LicensingFailedException licensingFailedException = (LicensingFailedException) cause;
                    LNExceptionDialogCreator.newDialog(Objects.requireNonNull(getUIContext()))
                            .withTitle(LICENSE_UPDATE_TITLE)
                            .withMessage(licensingFailedException.getMessageData())
                            .withThrowable(licensingFailedException)
                            .show();
                } else {
                    // the licensing goes so horribly wrong that no clue can be given
                    LNExceptionDialogCreator.newDialog(Objects.requireNonNull(getUIContext()))
                            .withTitle(LICENSE_UPDATE_TITLE)
                            .withMessage(Text.safeValueOf(cause.getMessage()))
                            .withThrowable(cause)
                            .show();
                    // Only the unexpected-cause branch is also logged as fatal; a
                    // LicensingFailedException is only shown in the dialog.
                    Logger.fatal(cause); //write to log file
                }
            }
            // This console line is appended for every ExecutionException, whatever its cause,
            // before the method returns false.
            SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("\n%1\n").param("%1", UIText.DE("Das Software-Update wurde durch den Benutzer abgebrochen!")).build());
        }
        return false;
    }

    /**
     * Runs three checks in order, and the first refusal returns false: whether the update is
     * possible and wanted, then the LTS rules, then a confirmation if clients are connected.
     */
    private boolean validateUpdate(@NotNull UpdateInfo selectedVersion) {
        final UpdateValidator updateValidator = new UpdateValidator(getParentContainer().getXWindow(), selectedVersion.buildSoftwareVersion());

        if (!updateValidator.validateIfUpdateIsPossibleAndWanted()) {
            return false;
        }
        if (!updateValidator.validateLTSUpdateRules()) {
            return false;
        }

        // With no open sessions no question is asked; otherwise the user's yes/no answer becomes
        // the result.
        if (SessionManager.instance().getSessionCount() > 0) {
            return LNOptionPane.showYesNoDialog(getParentContainer(), UIText.DE("Software-Update"),
                    UIText.DE("Es sind noch Clients mit dem Server verbunden. Sollen alle bestehenden Verbindungen unterbrochen und das Software-Update durchgeführt werden?")
            );
        }

        return true;
    }

    private void runUpdate(@NotNull SoftwareUpdateDialogCreator.Result result) {
        // The abort controller is built first so the same instance goes to both the please-wait
        // dialog and the update task.
        final UserAbortController userAbortController = createAbortController(result.getSelectedSoftwareVersion());
        // start download and execute update
        final PleaseWaitStatusForwarder statusForwarder = new PleaseWaitStatusForwarder();
        // The same status forwarder and closer are handed to the dialog builder below and to the
        // update task, linking the two.
        final PleaseWaitCloser closer = new PleaseWaitCloser();
        new PleaseWaitBuilder().setUiContext(getUIContext())
                .setMessage(UIText.DE("Das Software-Update wird durchgeführt..."))
                .setUserAbortController(userAbortController)
                .setStatusForwarder(statusForwarder)
                .setCloser(closer)
                .setPrefSize(415, 129).build();

        OnlineUpdateTask.createForOnlineUpdateWithBackup(
                result.getSelectedSoftwareVersion(),
                statusForwarder,
                closer,
                userAbortController,
                result.getHTTPHost(),
                AdminSessionPlainServletImpl.getSoftwareUpdateProxyConfig(),
                null
        ).execute();
    }

    @NotNull
    private UserAbortController createAbortController(final UpdateInfo versionToUpdate) {
        // Anonymous subclass that adds cleanup on top of the normal abort behaviour.
        return new UserAbortController(true) {

            @Override
            public synchronized void pleaseAbort() {
                super.pleaseAbort();
                // super.pleaseAbort runs first; if the controller is then not enabled, the console
                // message and the cleanup are skipped.
                if (!isEnabled()) {
                    return;
                }
                SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("\n%1\n").param("%1", UIText.DE("Das Software-Update wurde durch den Benutzer abgebrochen!")).build());

                // in case of a requested abort we delete the new version dir
                try {
                    // If deleting the version directory throws, LauncherConfig.delete is skipped
                    // and the failure is only logged, not rethrown.
                    FileSupport.deleteFile(SarahPathes.getInstance().getVersionDir(versionToUpdate.getVersionDir()).toFile(), true);
                    // and the launcher config
                    LauncherConfig.delete();
                } catch (FileNotDeletedException e) {
                    Logger.fatal(TextBlock.safeValueOf("Update abort requested, but could not delete new Version dir! Cause: " + e.getMessage()));
                }
            }
        };
    }
}
