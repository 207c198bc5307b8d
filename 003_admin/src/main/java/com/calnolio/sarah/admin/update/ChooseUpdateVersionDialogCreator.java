/*
 * Asks for an update server, looks up the versions it offers for this installation and lets the
 * user pick one, returning the outcome as a Result. show builds the dialog around contentPanel and
 * registers lookForUpdate as its commit handler, while the Next button first checks the entered
 * host in validateAndCommit and only then commits. lookForUpdate queries the server through a
 * LookForUpdateTask, reports connection and I/O failures, opens the version chooser and runs the
 * dialog's continuation only when both UpdateValidator checks pass. The chosen version is kept in
 * selectedUpdate, which show copies into the Result once the dialog has closed.
 */
package com.calnolio.sarah.admin.update;

import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.update.UpdateValidator;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.admin.SarahAdminClientConfig;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.LookForUpdateTask;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.update.SoftwareUpdateConfigEditor;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChooseUpdateVersionDialogCreator {

    /**
     * Smallest height that row 0, the host editor, may be squeezed to when
     * setRowToCrunchIfNecessary has to shrink the form.
     */
    private static final int MIN_ROW_HEIGHT = 20;

    private final UIContext uiContext;
    private final SoftwareUpdateConfigEditor configEditor;
    private final SwUpdatePolicy updatePolicy;
    /**
     * Root panel handed to the dialog; the button handlers find their XDialog by walking up from
     * it, and the version chooser is parented on it.
     */
    private final LNPanel contentPanel = new LNPanel();
    private final LNButton nextButton = new LNButton(UIText.DE("Weiter"));
    private final LNButton cancelButton = new LNButton(UIText.DE("Abbrechen"));

    /**
     * Set by lookForUpdate from the chooser; null until a version is chosen or when the chooser
     * returns none. It keeps a choice even when the validators reject it, and in that case the
     * continuation is not run.
     */
    private UpdateInfo selectedUpdate;

    /**
     * The creator is built first so its panel and Next button exist before DialogBuilder uses
     * them; the Result is built after dialog.show() and reads the canceled state, the live config
     * editor and whatever lookForUpdate stored.
     */
    static Result show(@NotNull UIContext uiContext, BrowserSettings browserSettings, @Nullable SwUpdatePolicy policy) {
        ChooseUpdateVersionDialogCreator creator = new ChooseUpdateVersionDialogCreator(uiContext, browserSettings, policy);
        XDialog dialog = DialogBuilder.forSimple(uiContext)
                .owner(uiContext.getXWindow())
                .title(UIText.DE("Software-Update"))
                .onCommit(creator::lookForUpdate)
                .defaultButton(creator.nextButton)
                .content(creator.contentPanel)
                .create();
        dialog.show();
        return new Result(dialog.isCanceled(), creator.configEditor, creator.selectedUpdate);
    }

    private ChooseUpdateVersionDialogCreator(UIContext uiContext, BrowserSettings browserSettings, @Nullable SwUpdatePolicy policy) {
        this.uiContext = uiContext;
        // The editor starts from the browser settings and the default update host, so the host
        // field is prefilled.
        this.configEditor = new SoftwareUpdateConfigEditor(browserSettings, SarahKeys.Constants.Update.DEFAULT_UPDATE_HOST);
        this.updatePolicy = policy;
        // Must come after configEditor is set, because buildLayout reads its preferred size.
        buildLayout();
    }

    /**
     * Commit handler of the dialog: continuation is run only on the single success path at the
     * end, and every early return leaves it unrun.
     */
    private void lookForUpdate(Runnable continuation) {
        final HTTPHost httpHost = configEditor.getHTTPHost();
        final ProxyConfig webProxyConfig = SarahAdminClientConfig.getInstance().getWebProxyConfig();
        final SoftwareVersion softwareVersion = VersionService.getSoftwareVersion();
        final LookForUpdateTask lookForUpdateTask;
        // Installation info is fetched from the admin servlet; socket or server access failures
        // here are not shown to the user but rethrown as an unchecked exception.
        try {
            final AdminSessionPlainServlet sarahAdminServer = ServletAccess.get(AdminSessionPlainServlet.class);
            // The policy, which may be null, and the final false flag are passed to the task
            // unchanged.
            lookForUpdateTask = new LookForUpdateTask(httpHost, webProxyConfig, softwareVersion, getAccessBridge().getLicense(),
                    sarahAdminServer.executeReadInstallationInfo(), updatePolicy, false);
        } catch (SocketIOException | ServerAccessException e) {
            throw new IllegalStateException(e);
        }

        // Runs the lookup; the outcome flags below are only read after this call returns.
        lookForUpdateTask.execute();

        // Checked first so that a user abort never produces an error dialog.
        if (lookForUpdateTask.isAborted()) {
            return;
        }

        // A connect failure names the host: a host h gives "Der Server 'h' konnte nicht gefunden
        // werden!".
        if (lookForUpdateTask.isConnectionFailed()) {
            UIText uiText = UIText.textDE("Der Server '%1' konnte nicht gefunden werden!")
                    .param("%1", Text.valueOf(httpHost.toString())).build();
            LNExceptionDialogCreator.newDialog(uiContext)
                    .withTitle(UIText.DE("Software-Update"))
                    .withMessage(uiText)
                    .show();
            return;
        }

        // Reached when the connection itself did not fail but the exchange did; the task's socket
        // exception is attached to the error dialog.
        if (lookForUpdateTask.isIOExceptionOccurred()) {
            UIText uiText = UIText.textDE("Der Server '%1' ist kein Update-Server!")
                    .param("%1", Text.valueOf(httpHost.toString())).build();
            LNExceptionDialogCreator.newDialog(uiContext)
                    .withTitle(UIText.DE("Software-Update"))
                    .withMessage(uiText)
                    .withThrowable(lookForUpdateTask.getSocketIOException())
                    .show();
            return;
        }

        final List<UpdateInfo> updates = lookForUpdateTask.getAvailableUpdateInfo(true);
        // Delegates to the shared chooser of the same simple name, hence the fully qualified call;
        // a null result returns without running the continuation.
        this.selectedUpdate = com.calnolio.lisa.update.ChooseUpdateVersionDialogCreator
                .showDialog(contentPanel, uiContext, updates);
        if (this.selectedUpdate == null) {
            return;
        }

        if (isUpdateAllowed()) {
            continuation.run();
        }
    }

    /**
     * Both checks run against the chosen version in order; the LTS rules are only checked when the
     * first check passes, and either failure returns false. The validator's parent is the current
     * UI container's window, not this dialog.
     */
    private boolean isUpdateAllowed() {
        final UpdateValidator updateValidator = new UpdateValidator(UIController.getInstance().getCurrentUIContainer().getXWindow(),
                selectedUpdate.buildSoftwareVersion());

        if (!updateValidator.validateIfUpdateIsPossibleAndWanted()) {
            return false;
        }

        if (!updateValidator.validateLTSUpdateRules()) {
            return false;
        }

        return true;
    }

    /**
     * Obtains the bridge singleton inside a privileged block, so the lookup runs with this code's
     * own permissions when a security manager is active.
     */
    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Wires the buttons and lays out a two-row form: the host editor in row 0 fills both ways and
     * takes any spare space, while the button row only stretches horizontally.
     */
    private void buildLayout() {
        nextButton.addActionListener(e -> validateAndCommit());
        cancelButton.addActionListener(e -> cancel());

        LNPanel hostPanel = new LNPanel(new BorderLayout());
        hostPanel.add(configEditor, BorderLayout.CENTER);
        // The wrapper reports the editor's own preferred size as its size request.
        hostPanel.setPreferredSize(configEditor.getPreferredSize());

        LNPanel buttonPanel = new LNPanel();
        HorizontalFormFlowLayout buttonPanelFlow = HorizontalFormFlowLayout.createEmbeddedDefault(buttonPanel);
        // Next sits in the column that takes spare width, aligned east, followed by Cancel.
        buttonPanelFlow.addFillableColumn(nextButton, HorizontalFormFlowLayout.EAST);
        buttonPanelFlow.addColumn(cancelButton);

        FormLayout dialogFlow = FormLayout.createDefault(contentPanel);
        dialogFlow.add(0, 0, hostPanel, FormLayout.BOTH_FILL);
        dialogFlow.add(0, 1, buttonPanel, FormLayout.HORIZONTAL_FILL);
        dialogFlow.addColumnToFillIfSpaceAvailable(0);
        dialogFlow.addRowToFillIfSpaceAvailable(0);
        dialogFlow.setRowToCrunchIfNecessary(0, MIN_ROW_HEIGHT);
    }

    /**
     * Only a syntax check through java.net.URL; no connection is made. A string with no protocol,
     * for example, throws MalformedURLException and yields false.
     */
    private boolean isValidUrl(HTTPHost httpHost) {
        try {
            new URL(httpHost.getURL());
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Finds the enclosing XDialog at click time, when the panel is already inside it.
     */
    private void cancel() {
        LNSwingUtilities.getXDialogAncestor(contentPanel).cancel();
    }

    /**
     * Runs on Next: a null or malformed host shows an error and leaves the dialog open; otherwise
     * commit() goes through the dialog's commit path, on which show registered lookForUpdate.
     */
    private void validateAndCommit() {
        XDialog ancestor = LNSwingUtilities.getXDialogAncestor(contentPanel);
        HTTPHost httpHost = configEditor.getHTTPHost();

        if (httpHost == null || !isValidUrl(httpHost)) {
            LNOptionPane.showErrorMessage(ancestor, UIText.DE("Fehlerhafter Update Server"),
                                          UIText.DE("Der angegebene Update Server ist nicht g\u00fcltig!"));
        } else {
            ancestor.commit();
        }
    }

    /**
     * Outcome of show: the canceled flag, the editor holding the entered host, and the chosen
     * update, which may be null.
     */
    public static final class Result extends DialogResult {

        private final SoftwareUpdateConfigEditor configEditor;
        private final UpdateInfo updateInfo;

        private Result(boolean canceled, SoftwareUpdateConfigEditor configEditor, UpdateInfo updateInfo) {
            super(canceled);
            this.configEditor = configEditor;
            this.updateInfo = updateInfo;
        }

        SoftwareUpdateConfigEditor getConfigEditor() {
            return configEditor;
        }

        UpdateInfo getUpdateInfo() {
            return updateInfo;
        }
    }
}
