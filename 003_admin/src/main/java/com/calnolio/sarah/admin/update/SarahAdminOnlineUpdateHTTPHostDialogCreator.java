/*
 * Asks for an update server, checks it for available versions and lets the user choose and confirm
 * one, returning a Result. show wires the dialog with checkForUpdates as its commit handler and
 * connects the Next and Cancel buttons straight to commit and cancel. checkForUpdates validates
 * the host, runs the server-side update check under PleaseWaitFactory with an
 * UpdateCheckAbortController the user can abort through, reports failures, and runs the
 * continuation only after a version is chosen and both UpdateValidator checks pass. The chosen
 * update and the editor are read back once the dialog has closed.
 */
package com.calnolio.sarah.admin.update;

import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.update.UpdateValidator;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.update.SoftwareUpdateConfigEditor;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_util.ObjectHolder;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.result.DialogResult;

class SarahAdminOnlineUpdateHTTPHostDialogCreator {

    /**
     * Created in the constructor before buildLayout places them; hostPanel wraps the config
     * editor.
     */
    private LNPanel hostPanel;
    private LNButton nextButton;
    private LNButton cancelButton;
    private LNPanel contentPanel;

    private UIContext uiContext;
    private SoftwareUpdateConfigEditor configEditor;
    /**
     * Written by checkForUpdates; null until a version is chosen, and kept even when a validator
     * rejects it afterwards.
     */
    private UpdateInfo selectedUpdate;

    /**
     * Outcome of show: the canceled flag, the chosen update, which may be null, and the editor
     * with the entered host; here the update comes before the editor in the constructor.
     */
    public static class Result extends DialogResult {

        UpdateInfo updateInfo;
        SoftwareUpdateConfigEditor configEditor;

        Result(boolean canceled, UpdateInfo updateInfo, SoftwareUpdateConfigEditor configEditor) {
            super(canceled);
            this.updateInfo = updateInfo;
            this.configEditor = configEditor;
        }

        UpdateInfo getUpdateInfo() {
            return updateInfo;
        }
        SoftwareUpdateConfigEditor getConfigEditor() {
            return configEditor;
        }
    }

    /**
     * The buttons are wired after create() because their listeners need the dialog; Next commits
     * without a check of its own, so the host is validated inside checkForUpdates. The Result is
     * built after dialog.show() and reads the final state.
     */
    static Result show(XWindow parent, UIContext uiContext, BrowserSettings browserSettings) {
        SarahAdminOnlineUpdateHTTPHostDialogCreator creator = new SarahAdminOnlineUpdateHTTPHostDialogCreator(uiContext,
                                                                                                              browserSettings);
        XDialog dialog = DialogBuilder.forSimple(uiContext)
                .owner(parent)
                .title(UIText.DE("Software-Update"))
                .content(creator.contentPanel)
                .defaultButton(creator.nextButton)
                .onCommit(creator::checkForUpdates)
                .create();
        creator.nextButton.addActionListener(e -> dialog.commit());
        creator.cancelButton.addActionListener(e -> dialog.cancel());
        dialog.show();
        return new Result(dialog.isCanceled(), creator.getSelectedUpdate(), creator.getConfigEditor());
    }

    /**
     * The widgets are made before buildLayout, which places them, and configEditor is prefilled
     * with the default update host.
     */
    private SarahAdminOnlineUpdateHTTPHostDialogCreator(UIContext uiContext, BrowserSettings browserSettings) {
        hostPanel = new LNPanel(new BorderLayout());
        nextButton = new LNButton(UIText.DE("Weiter"));
        cancelButton = new LNButton(UIText.DE("Abbrechen"));
        contentPanel = new LNPanel();
        this.uiContext = uiContext;
        this.configEditor = new SoftwareUpdateConfigEditor(browserSettings, SarahKeys.Constants.Update.DEFAULT_UPDATE_HOST);
        buildLayout();
    }

    private SoftwareUpdateConfigEditor getConfigEditor() {
        return configEditor;
    }

    /**
     * Commit handler: an invalid host shows an error and returns without the continuation, as do
     * an abort, a failed check, no choice and a validator refusal.
     */
    private void checkForUpdates(Runnable continuation) {
        HTTPHost httpHost = configEditor.getHTTPHost();
        if (httpHost == null || !isValidUrl(httpHost)) {
            LNOptionPane.showErrorMessage(uiContext.getUiContainer(), UIText.DE("Fehlerhafter Update Server"),
                                          UIText.DE("Der angegebene Update Server ist nicht g\u00fcltig!"));
        } else {
            // The holder and the one-element array carry the list and the failure out of the
            // lambda, whose captured locals must be effectively final.
            ObjectHolder updateList = new ObjectHolder();
            Exception[] ex = new Exception[1];
            UpdateCheckAbortController abortController = new UpdateCheckAbortController();
            // The host is read again into a final local for use inside the lambda and in its error
            // text.
            final HTTPHost searchHost = configEditor.getHTTPHost();

            // Runs the server-side check with the abort controller, so the user can abort the
            // lookup.
            PleaseWaitFactory.showIfNecessary(uiContext,
                                              UIText.DE("Es wird nach verf\u00fcgbaren Software-Updates gesucht..."),
                                              () -> {
                                                  try {
                                                      updateList.setObject(getAccessBridge().getVirtualSocket()
                                                                                   .checkForSarahUpdate(searchHost));
                                                  } catch (ServerAccessException e) {
                                                      // Only a connect failure is replaced, with a "server
                                                      // not found" text naming the host; any other server
                                                      // access failure is reported unchanged.
                                                      Object error = e.getErrorObject();
                                                      Exception reported = e;

                                                      if (error instanceof SocketIOException) {
                                                          if (((SocketIOException) error).isConnectFailed()) {
                                                              reported = new com.calnolio.lisa.io.SocketIOException(UIText
                                                                                                                     .textDE(
                                                                                                                             "Der Server '%1' konnte nicht gefunden werden!")
                                                                                                                     .param(
                                                                                                                             "%1",
                                                                                                                             Text.valueOf(
                                                                                                                                     searchHost.toString()))
                                                                                                                     .build());
                                                          }
                                                      }

                                                      ex[0] = reported;
                                                  }
                                              },
                                              abortController);
            // Abort is checked first, so an aborted search shows no error even though no list was
            // stored.
            if (abortController.isAborted()) {
                // the user aborted the search, nothing to show
            } else if (updateList.getObject() == null) {
                String errMessage;
                if (ex[0] != null) {
                    // The cause's message wins: a ServerAccessException wrapping a cause with
                    // message M shows M, and one without a cause shows its own message.
                    errMessage = ex[0].getCause() != null ? ex[0].getCause().getMessage() : ex[0].getMessage();
                    LNOptionPane.showErrorMessage(uiContext.getUiContainer(),
                                                  UIText.DE("Software-Update"),
                                                  TextBlock.safeValueOf(errMessage));
                }
            } else {
                // The holder is untyped, so the list is cast back here; the chooser is parented on
                // the UI container.
                selectedUpdate = com.calnolio.lisa.update.ChooseUpdateVersionDialogCreator
                        .showDialog(uiContext.getUiContainer(), uiContext, (List<UpdateInfo>) updateList.getObject());
                if (selectedUpdate != null) {
                    // Same two checks as in ChooseUpdateVersionDialogCreator, in order; the LTS
                    // rules are only checked if the first check passes, and either refusal keeps
                    // the continuation from running.
                    final UpdateValidator updateValidator = new UpdateValidator(UIController.getInstance().getCurrentUIContainer().getXWindow(),
                                                                                selectedUpdate.buildSoftwareVersion());
                    if (!updateValidator.validateIfUpdateIsPossibleAndWanted()) {
                        return;
                    }

                    if (!updateValidator.validateLTSUpdateRules()) {
                        return;
                    }

                    continuation.run();
                }
            }
        }
    }

    private UpdateInfo getSelectedUpdate() {
        return selectedUpdate;
    }

    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Same two-row form as ChooseUpdateVersionDialogCreator: the host panel fills row 0 and may be
     * crunched to 20 when space is short, and the buttons fill row 1 horizontally.
     */
    private void buildLayout() {
        hostPanel.setPreferredSize(configEditor.getPreferredSize());

        LNPanel buttonPanel = new LNPanel();
        HorizontalFormFlowLayout buttonPanelFlow = HorizontalFormFlowLayout.createEmbeddedDefault(buttonPanel);
        buttonPanelFlow.addFillableColumn(nextButton, HorizontalFormFlowLayout.EAST);
        buttonPanelFlow.addColumn(cancelButton);

        FormLayout dialogFlow = FormLayout.createDefault(contentPanel);
        dialogFlow.add(0, 0, hostPanel, FormLayout.BOTH_FILL);
        dialogFlow.add(0, 1, buttonPanel, FormLayout.HORIZONTAL_FILL);
        dialogFlow.addColumnToFillIfSpaceAvailable(0);
        dialogFlow.addRowToFillIfSpaceAvailable(0);
        dialogFlow.setRowToCrunchIfNecessary(0, 20);

        refreshHostPanel();
    }

    /**
     * Clears the wrapper first so the editor is never added twice, then asks Swing to lay out and
     * repaint it.
     */
    private void refreshHostPanel() {
        hostPanel.removeAll();
        hostPanel.add(configEditor, BorderLayout.CENTER);
        hostPanel.revalidate();
        hostPanel.repaint();
    }

    /**
     * Only a syntax check through java.net.URL; no connection is made, and a MalformedURLException
     * yields false.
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
     * Abort controller for the update check that also tells the server to stop and records the
     * abort for checkForUpdates.
     */
    private class UpdateCheckAbortController extends UserAbortController {

        private boolean aborted = false;

        UpdateCheckAbortController() {
            super(true);
        }

        @Override
        public synchronized void pleaseAbort() {
            // The flag is set before the server call, so isAborted reports true even when telling
            // the server fails and the exception is rethrown unchecked.
            super.pleaseAbort();

            try {
                aborted = true;
                getAccessBridge().getVirtualSocket().abortCheckForSarahUpdate();
            } catch (ServerAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Synchronized like pleaseAbort, so a flag set on another thread is seen here.
         */
        synchronized boolean isAborted() {
            return aborted;
        }
    }
}
