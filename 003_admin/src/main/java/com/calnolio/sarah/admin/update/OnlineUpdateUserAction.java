/*
 * Runs the direct online update of the server from the admin client. doExecute checks that the
 * licence is activated, asks the server to refresh the licence, lets the user choose an update
 * server and version in SarahAdminOnlineUpdateHTTPHostDialogCreator, and then hands the update to
 * the server in a background task. When that task is done the user is told the update continues in
 * the background and the client exits.
 */
package com.calnolio.sarah.admin.update;

import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.admin.WaitForServerTasksServlet;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.license.rest.LicenseRefreshStrategy;

import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class OnlineUpdateUserAction extends ClientUserAction {

    public OnlineUpdateUserAction(UIContext uiContext) {
        super(uiContext, UIText.DE("CalnoLio.Financial OLAP Server direkt aktualisieren"));
    }

    @Override
    protected void doExecute(ActionEvent e) {
        // Read from the server over the virtual socket; any state other than ACTIVATED stops here
        // with the text LicensingState gives for that state.
        LicensingState licensingState = getAccessBridge().getVirtualSocket().readLicensingState();
        if (licensingState != LicensingState.ACTIVATED) {
            LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Software-Update"),
                                          LicensingState.getNoUpdateText(licensingState));
            return;
        }

        LicensingState refreshedLicensingState;
        try {
            final AdminSessionPlainServlet sarahAdminServer = ServletAccess.get(AdminSessionPlainServlet.class);
            // Asks the server for a fresh licence and shows the message for the returned state,
            // even when it is ACTIVATED.
            refreshedLicensingState = sarahAdminServer.executeLicenseRefresh();
            LicenseRefreshStrategy.showMessageForLicensingState(getUIContext(),
                                                                UIText.DE("Lizenz aktualisieren"),
                                                                refreshedLicensingState, false);
            // A null refreshed state does not stop the action: only a non-null state other than
            // ACTIVATED does.
            if (refreshedLicensingState != null && refreshedLicensingState != LicensingState.ACTIVATED) {
                return;
            }
        } catch (ServerAccessException ex) {
            LNExceptionDialogCreator.newDialog(getUIContext())
                    .withTitle(UIText.DE("Lizenz aktualisieren"))
                    .withMessage(ex.getMessageData())
                    .withThrowable(ex)
                    .show();
            return;
        }

        final SarahAdminOnlineUpdateHTTPHostDialogCreator.Result result =
                SarahAdminOnlineUpdateHTTPHostDialogCreator.show(getUIContext().getXWindow(), getUIContext(),
                                                                 PlatformUtil.getInstance().currentBrowserSettings());
        // Stops on cancel, when no version was chosen, or when the editor has no host, so
        // createUpdateTask can rely on all three being present.
        if (result.wasDialogCanceled() || result.getUpdateInfo() == null || result.getConfigEditor().getHTTPHost() == null) {
            return;
        }

        final WaitForServerTasksServlet updateTask = createUpdateTask(result);

        WaitForServerTasksServlet.executeRequestAndDisplayServerJobsState(getUIContext().getXWindow(), updateTask);
    }

    /**
     * The dialog result is captured by the anonymous task and read in doInBackground, after the
     * dialog has closed.
     */
    private WaitForServerTasksServlet createUpdateTask(@NotNull final SarahAdminOnlineUpdateHTTPHostDialogCreator.Result result) {
        return new WaitForServerTasksServlet() {

            // Starts as Text.NIL so a value is present before doInBackground stores the server's
            // reply.
            Data updateMessage = Text.NIL;

            @Override
            public void doInBackground() {
                // Sends the chosen update and host to the server; the returned data becomes the
                // first part of the restart notice.
                updateMessage = getAccessBridge().getVirtualSocket()
                        .updateSarah(result.getUpdateInfo(), result.getConfigEditor().getHTTPHost());
            }

            @Override
            public void done() {
                // Qualified with OnlineUpdateUserAction.this to take the action's UI context from
                // inside the anonymous task.
                showRestartMessageAndExit(OnlineUpdateUserAction.this.getUIContext(), updateMessage);
            }
        };
    }

    /**
     * %1 is replaced by the server's reply, so a reply R yields R followed by the German notice;
     * the application exits only after showInformationMessage returns.
     */
    private static void showRestartMessageAndExit(@NotNull UIContext uiContext, @NotNull Data updateMessage) {
        final UITextBlock msg = UITextBlock.textDE("%1 Das Update der CalnoLio-Software wurde im Hintergrund gestartet."
                                                + "\nBitte starten Sie den Dienst nicht neu."
                                                + " Ein vorzeitiges Beenden des Diensts kann den Start beeintr\u00e4chtigen."
                                                + " Warten Sie die angegebene Zeit ab, bevor Sie den CalnoLio.Server Administrator erneut starten.")
                .param("%1", updateMessage).build();

        LNOptionPane.showInformationMessage(uiContext.getUiContainer(), UIText.DE("Software-Update"), msg);
        Application.systemExitOK();
    }

    /**
     * Obtains the bridge singleton inside a privileged block, so the lookup runs with this code's
     * own permissions when a security manager is active.
     */
    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
