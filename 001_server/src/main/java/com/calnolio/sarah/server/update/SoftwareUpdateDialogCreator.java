package com.calnolio.sarah.server.update;

import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.update.ChooseUpdateVersionDialogCreator;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.server.communication.servlet.plain.admin.AdminSessionPlainServletImpl;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.LookForUpdateTask;
import com.calnolio.sarah.shared.update.SoftwareUpdateConfigEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server console's software update dialog: asks for the update server (preset with the one of
 * the program environment), looks up the updates available for this installation there and lets
 * the user pick one. Whether the picked update may be installed is checked by the caller.
 */
public final class SoftwareUpdateDialogCreator {

    private static final UIText TITLE = UIText.DE("Software-Update");

    private final UIContext uiContext;
    private final SoftwareVersion currentVersion;
    private final SoftwareUpdateConfigEditor configEditor;
    private final LNPanel contentPanel = new LNPanel(new BorderLayout());
    private final LNButton nextButton = new LNButton(UIText.DE("Weiter"));
    private final LNButton cancelButton = new LNButton(UIText.DE("Abbrechen"));

    @Nullable
    private UpdateInfo selectedUpdate;
    @Nullable
    private HTTPHost usedHost;

    private SoftwareUpdateDialogCreator(@NotNull UIContext uiContext, BrowserSettings browserSettings, @NotNull SoftwareVersion currentVersion) {
        this.uiContext = uiContext;
        this.currentVersion = currentVersion;
        this.configEditor = new SoftwareUpdateConfigEditor(browserSettings, ServerConfig.getInstance().getUpdateHTTPHost());
        buildLayout();
    }

    /**
     * Blocks until the dialog closes.
     *
     * @param owner          the window the dialog belongs to
     * @param currentVersion the version running now; only later ones are offered
     */
    @NotNull
    public static Result showDialog(XWindow owner, @NotNull UIContext uiContext, BrowserSettings browserSettings,
                                    @NotNull SoftwareVersion currentVersion) {
        SoftwareUpdateDialogCreator creator = new SoftwareUpdateDialogCreator(uiContext, browserSettings, currentVersion);
        XDialog dialog = DialogBuilder.forSimple(uiContext)
                .owner(owner)
                .title(TITLE)
                .onCommit(creator::lookForUpdate)
                .defaultButton(creator.nextButton)
                .content(creator.contentPanel)
                .create();
        dialog.show();
        // an update must have been picked for the dialog to count as not canceled
        boolean canceled = dialog.isCanceled() || creator.selectedUpdate == null;
        return new Result(canceled, creator.selectedUpdate, creator.usedHost);
    }

    /**
     * Commit handler: closes the dialog (runs the continuation) only once an update was picked.
     */
    private void lookForUpdate(Runnable continuation) {
        final HTTPHost httpHost = configEditor.getHTTPHost();
        final LookForUpdateTask task;
        try {
            task = new LookForUpdateTask(httpHost, AdminSessionPlainServletImpl.getSoftwareUpdateProxyConfig(), currentVersion,
                    LicenseController.getInstance().getLicense(), LicenseController.getInstance().getInstallationInfo(), null, false);
        } catch (SocketIOException e) {
            LNExceptionDialogCreator.newDialog(uiContext).withTitle(TITLE).withMessage(Text.safeValueOf(e.getMessage())).withThrowable(e).show();
            return;
        }
        task.execute();

        if (task.isAborted()) {
            return;
        }
        if (task.isConnectionFailed()) {
            LNExceptionDialogCreator.newDialog(uiContext).withTitle(TITLE)
                    .withMessage(UIText.textDE("Der Server '%1' konnte nicht gefunden werden!").param("%1", Text.valueOf(httpHost.toString())).build())
                    .show();
            return;
        }
        if (task.isIOExceptionOccurred()) {
            LNExceptionDialogCreator.newDialog(uiContext).withTitle(TITLE)
                    .withMessage(UIText.textDE("Der Server '%1' ist kein Update-Server!").param("%1", Text.valueOf(httpHost.toString())).build())
                    .withThrowable(task.getSocketIOException())
                    .show();
            return;
        }

        final List<UpdateInfo> updates = task.getAvailableUpdateInfo(true);
        if (updates.isEmpty()) {
            LNOptionPane.showInformationMessage(contentPanel, TITLE, UIText.DE("Es ist kein Software-Update verfügbar."));
            return;
        }
        selectedUpdate = ChooseUpdateVersionDialogCreator.showDialog(contentPanel, uiContext, updates);
        if (selectedUpdate != null) {
            usedHost = httpHost;
            continuation.run();
        }
    }

    private void buildLayout() {
        nextButton.addActionListener(e -> validateAndCommit());
        cancelButton.addActionListener(e -> LNSwingUtilities.getXDialogAncestor(contentPanel).cancel());

        LNPanel buttonPanel = new LNPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);

        contentPanel.add(configEditor, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    private void validateAndCommit() {
        XDialog ancestor = LNSwingUtilities.getXDialogAncestor(contentPanel);
        HTTPHost httpHost = configEditor.getHTTPHost();
        if (httpHost == null || !isValidUrl(httpHost)) {
            LNOptionPane.showErrorMessage(ancestor, UIText.DE("Fehlerhafter Update Server"),
                    UIText.DE("Der angegebene Update Server ist nicht gültig!"));
        } else {
            ancestor.commit();
        }
    }

    private static boolean isValidUrl(@NotNull HTTPHost httpHost) {
        try {
            new URL(httpHost.getURL());
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Outcome of the dialog: whether it was canceled, else the picked update and the update server
     * it came from.
     */
    public static final class Result extends DialogResult {

        @Nullable
        private final UpdateInfo selected;
        @Nullable
        private final HTTPHost httpHost;

        private Result(boolean canceled, @Nullable UpdateInfo selected, @Nullable HTTPHost httpHost) {
            super(canceled);
            this.selected = selected;
            this.httpHost = httpHost;
        }

        /**
         * @return the picked update; only null if the dialog was canceled
         */
        public UpdateInfo getSelectedSoftwareVersion() {
            return selected;
        }

        /**
         * @return the update server the update was found on; only null if the dialog was canceled
         */
        public HTTPHost getHTTPHost() {
            return httpHost;
        }
    }
}
