/*
 * Builds the administration menu of the admin client and the actions behind its entries.
 * getUserActionList rebuilds one shared UserActionList from scratch on every call, choosing
 * entries by login state, by the current user's server permissions and by a flag fetched once from
 * the server. The block and unblock actions are recreated on each rebuild and enabled or disabled
 * from the server's current login-blocked state. Actions that change that state call back into the
 * controller so the pair is re-enabled afterwards. Restart and shutdown first end any editing in
 * the current section, then hand their server call to a background worker.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.editcontrol.KeepsEditingException;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.DefaultSectionClass;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.uilangueandformatting.ChangeUILanguageAndFormattingAction;
import com.calnolio.lisa.locale.uilangueandformatting.UIDateFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UINumberFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UIZoomChooserRow;
import com.calnolio.lisa.panelwidgets.DefaultExplorerDetailSectionDialogCreator;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNInputAreaDialogCreator;
import com.calnolio.lisa.widgets.menu.LNMenuController;
import com.calnolio.sarah.admin.sections.ServerStatusSectionGenerator;
import com.calnolio.sarah.admin.update.OnlineUpdateUserAction;
import com.calnolio.sarah.admin.update.UpdateByAdministratorUserAction;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.logback.LogBackConfigAction;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.client.misc.SendMessageDialogCreator;
import com.calnolio.sarah.client.proxy.EditWebProxyUserAction;
import com.calnolio.sarah.client.speedtest.SpeedTestAction;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.user.shared.misc.UserPermissions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.ui_x.dialog.result.GenericResult;

public class SarahAdminClientAdministrationMenuController implements LNMenuController {
    /**
     * Static, so the value read by the most recently constructed controller is seen by every
     * instance; it stays false when the server query fails.
     */
    private static boolean adminLinkCreationAllowed = false;

    private final UIContext uiContext;
    private final UserActionList userActionList = new UserActionList();
    /**
     * Kept as fields because updateLoginActionAccess toggles them after a block or unblock, not
     * only while the list is built.
     */
    private AbstractUserAction serverBlockAction, serverUnblockAction;

    /**
     * Asks the server once whether desktop links may be created for admin clients; a
     * ServerAccessException is logged as fatal and construction still completes.
     */
    SarahAdminClientAdministrationMenuController(UIContext context) {
        this.uiContext = context;
        try {
            GeneralSessionPlainServlet generalSessionPlainServlet = ServletAccess.get(GeneralSessionPlainServlet.class);
            adminLinkCreationAllowed = generalSessionPlainServlet.executeIsAllowedAdminLinkCreation();
        }
        catch (ServerAccessException e) {
            Logger.fatal(UITextBlock.textGlobal("Error during admin clients desktop link creation: %1").param("%1", Text.safeValueOf(e.getMessage())).build(), e);
        }
    }

    @Override
    public UserActionList getUserActionList() {
        // Read once per rebuild, so the login-dependent entries and the shortcut entry at the end
        // agree with each other.
        boolean loggedIn = getAccessBridge().loggedIn();

        // The same list object is returned each time, so entries from the previous call are
        // dropped before new ones are added.
        userActionList.clearList();

        if (loggedIn) {
            userActionList.add(new SarahUserActions.ChangePasswordForAdminAction(uiContext));
            userActionList.add(new EditWebProxyUserAction(uiContext));

            // Language, date format, number format and zoom rows, in that order, make up the
            // dialog of the language-and-formatting action; the language row only overrides its
            // caption.
            List<UILocaleManager.UILocaleSetting> uiLocaleSettingList = new ArrayList<>();

            uiLocaleSettingList.add(new UILanguageChooserRow() {
                @Override
                public Component getLabelComponent() {
                    return LNLabel.createCaption(UIText.DE("Sprache:"));
                }
            });
            uiLocaleSettingList.add(new UIDateFormatChooserRow());
            uiLocaleSettingList.add(new UINumberFormatChooserRow());
            uiLocaleSettingList.add(new UIZoomChooserRow());

            // Applies the chosen values to the running locale manager first and then stores them
            // on the user, so the change is visible at once and persisted.
            Consumer<Map<UILocaleManager.UILocaleSettingID, Data>> valueMapConsumer = (Map<UILocaleManager.UILocaleSettingID, Data> valueMap) -> {
                UILocaleManager.getInstance().updateBy(valueMap);
                uiContext.getAppFrameViewConfig().saveUILanguageAndFormattingOnUser();
            };

            userActionList.add(new ChangeUILanguageAndFormattingAction(uiContext, uiLocaleSettingList, valueMapConsumer));

            userActionList.add(new SendMessageToAllUserAction(uiContext));

            userActionList.addSeparator();
        }

        // Both actions must be assigned before updateLoginActionAccess runs, because it sets their
        // access flags.
        serverBlockAction = new BlockServerUserAction(uiContext);
        serverUnblockAction = new UnblockServerUserAction(uiContext);

        // Runs even without the server-actions permission, so the server-blocked label is
        // refreshed on every rebuild.
        updateLoginActionAccess();

        // Block, unblock, shutdown, restart and the update submenu appear only with this
        // permission, framed by separators.
        if (com.calnolio.permission.SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.ServerActionsPermission)) {
            userActionList.addSeparator();

            userActionList.add(serverBlockAction);
            userActionList.add(serverUnblockAction);
            userActionList.add(new ShutdownServerUserAction(uiContext));
            userActionList.add(new RestartServerUserAction(uiContext));

            addSoftwareUpdateActions();

            userActionList.addSeparator();
        }

        userActionList.add(new SpeedTestAction(uiContext));
        userActionList.add(new LogBackConfigAction(uiContext, () -> SarahClientConfig.getSarahClientConfigInstance().getSlfLoggerConfig(),
                                                   SarahKeys.DPSectionParams.ConfigLoggingDPSection.ADMIN_LABEL));

        // The technical-information entry depends on a separate permission from the server actions
        // above.
        if (com.calnolio.permission.SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.WorkspaceLogsPermission)) {
            userActionList.add(new TechnicalInfoUserAction(uiContext));
        }

        // Needs both a login and the flag read in the constructor; when the constructor's query
        // failed the flag stays at its earlier value.
        if (loggedIn && adminLinkCreationAllowed) {
            userActionList.add(new SarahUserActions.CreateShortcutsUserAction(uiContext, false));
        }

        return userActionList;
    }

    /**
     * Adds a named child list, so the two update actions appear as a submenu rather than as
     * top-level entries.
     */
    private void addSoftwareUpdateActions() {
        UserActionList softwareUpdateActionList = new UserActionList(UIText.DE("Software-Update"));
        userActionList.addChildren(softwareUpdateActionList);

        softwareUpdateActionList.add(new OnlineUpdateUserAction(uiContext));
        softwareUpdateActionList.add(new UpdateByAdministratorUserAction(uiContext));
    }

    /**
     * Exactly one of block and unblock is permitted: block while logins are open, unblock while
     * they are blocked. On a ServerAccessException neither flag changes and an error dialog is
     * shown instead.
     */
    private void updateLoginActionAccess() {
        try {
            boolean loginBlocked = getAccessBridge().getVirtualSocket().isLoginBlocked();
            serverBlockAction.setAccessPermitted(!loginBlocked);
            serverUnblockAction.setAccessPermitted(loginBlocked);

            SarahAdminClientUIController.updateServerBlockedLabel(uiContext);
        } catch (ServerAccessException e) {
            LNOptionPane.showErrorMessage(uiContext.getXWindow(), UIText.DE("Fehler!"), LNException.getMessageDataFrom(e));
        }
    }

    /**
     * Fetches the bridge singleton inside a privileged block, so the lookup runs with this class's
     * own permissions rather than those of its callers.
     */
    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Static because it needs nothing from the controller; it uses the shared access bridge and
     * its own UI context.
     */
    private static class SendMessageToAllUserAction extends ClientUserAction {
        private SendMessageToAllUserAction(UIContext context) {
            super(context, UIText.DE("Nachricht an alle Benutzer senden"));
        }

        @Override
        @SneakyThrows
        protected void doExecute(ActionEvent e) {
            GenericResult<? extends CharSequence> result = SendMessageDialogCreator.showDialog(getUIContext());
            // A cancelled dialog sends nothing and shows no message.
            if (result.wasDialogCanceled()) return;

            try {
                // The dialog result is turned into a TextBlock and sent to every session through
                // the virtual socket; the confirmation appears only if that call returns normally.
                getAccessBridge().getVirtualSocket().sendNotificationToAllSessions(TextBlock.safeValueOf(result.getResult()));
                LNOptionPane.showInformationMessage(getUIContext().getUiContainer(), UIText.DE("Nachricht senden"), UIText.DE("Die Nachricht wurde an alle aktiven Benutzer gesendet."));
            } catch (Exception ex) {
                LNExceptionDialogCreator.newDialog(getUIContext())
                        .withTitle(UIText.DE("Nachricht senden"))
                        .withMessage(UIText.DE("Beim Senden der Nachricht ist ein Fehler aufgetreten!"))
                        .withThrowable(ex)
                        .show();
            }
        }
    }

    /**
     * UserAction for blocking login to the server. Requires a message that is displayed to notify the current users
     * logged in to the server.
     */
    private class BlockServerUserAction extends ClientUserAction {
        /**
         * Non-static inner class, unlike most other actions here, because it calls
         * updateLoginActionAccess on the enclosing controller.
         */
        private BlockServerUserAction(UIContext context) {
            super(context, UIText.DE("Server sperren"));
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // The server's standard blocked-login message is offered as editable default text for
            // the reason sent to users.
            Data defaultTextToBlockMessage = LNAuthenticateException.ErrorType.SERVER_BLOCKED.getMessage();

            String serverBlockMessage = LNInputAreaDialogCreator.showDialog(getUIContext(), UIText.DE("Server sperren"),
                                                                 UIText.DE("Die folgende Nachricht wird an alle Benutzer als Grund für die Sperrung des Servers gesendet:"),
                                                                 DisplayDataFormatContextManager.toDisplayString(defaultTextToBlockMessage));
            // A null result means the input dialog was left without confirming, so the server is
            // not blocked.
            if (serverBlockMessage == null) return;

            try {
                AdminSessionPlainServlet adminSessionPlainServlet = ServletAccess.get(AdminSessionPlainServlet.class);
                // The block reason is sent as a TextBlock; updateLoginActionAccess runs only after
                // the call succeeds, so on failure the menu keeps its previous state.
                adminSessionPlainServlet.executeBlockLogin(TextBlock.safeValueOf(serverBlockMessage));

                updateLoginActionAccess();
            } catch (ServerAccessException ex) {
                LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Fehler!"), ex.getMessageData());
            }
        }
    }

    /**
     * Non-static for the same reason as the block action: after a successful unblock it refreshes
     * the enclosing controller's action flags.
     */
    private class UnblockServerUserAction extends ClientUserAction {
        UnblockServerUserAction(UIContext context) {
            super(context, UIText.DE("Server-Sperre aufheben"));
        }

        @Override
        protected void doExecute(ActionEvent e) {
            try {
                AdminSessionPlainServlet adminSessionPlainServlet = ServletAccess.get(AdminSessionPlainServlet.class);
                adminSessionPlainServlet.executeUnblockLogin();

                updateLoginActionAccess();
            } catch (ServerAccessException ex) {
                LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Fehler!"), ex.getMessageData());
            }
        }
    }

    /**
     * Confirms, ends editing, then restarts the server in the background and the client
     * application afterwards.
     */
    private static class RestartServerUserAction extends ClientUserAction {
        private RestartServerUserAction(UIContext context) {
            super(context, UIText.DE("Server neu starten"));
        }

        @Override
        protected void doExecute(ActionEvent e) {
            if (LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), UIText.DE("Server neu starten"),
                    UIText.DE("Sind Sie sicher, dass Sie den Server neu starten möchten?"))) {
                // If the open detail panel refuses to stop editing, the restart is abandoned
                // before any server call is made.
                if (!stopEditingCurrentSection(getUIContext())) return;

                // The server call runs in doInBackground and Application.restart in done, so the
                // client restarts only through the worker's completion step.
                WaitForServerTasksServlet.executeRequestAndDisplayServerJobsState(getUIContext().getXWindow(), new WaitForServerTasksServlet() {
                    @Override
                    public void doInBackground() {
                        getAccessBridge().getVirtualSocket().restartSarah();
                    }

                    @Override
                    public void done() {
                        Application.restart();
                    }
                });

            }
        }

    }

    /**
     * Mirrors the restart action, but done exits the client with Application.systemExitOK instead
     * of restarting it.
     */
    private static class ShutdownServerUserAction extends ClientUserAction {
        private ShutdownServerUserAction(UIContext context) {
            super(context, UIText.DE("Server herunterfahren"));
        }

        @Override
        protected void doExecute(ActionEvent e) {
            if (LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), UIText.DE("Server herunterfahren"),
                    UIText.DE("Sind Sie sicher, dass Sie den Server herunterfahren möchten?"))) {
                // Same guard as for restart: unsaved edits that cannot be closed cancel the
                // shutdown.
                if (!stopEditingCurrentSection(getUIContext())) return;

                WaitForServerTasksServlet.executeRequestAndDisplayServerJobsState(getUIContext().getXWindow(), new WaitForServerTasksServlet() {
                    @Override
                    public void doInBackground() {
                        getAccessBridge().getVirtualSocket().shutDownSarah();
                    }

                    @Override
                    public void done() {
                        Application.systemExitOK();
                    }
                });

            }
        }
    }

    /**
     * Returns true when there is nothing to stop or editing stopped, and false when the detail
     * panel throws KeepsEditingException to keep editing.
     */
    private static boolean stopEditingCurrentSection(UIContext uiContext) {
        Section currentSection = uiContext.getUiContainer().getSectionManager().getCurrentSection();
        // Only explorer-detail sections have a detail panel to stop; any other current section
        // type counts as not editing.
        if (currentSection instanceof DefaultExplorerDetailSection) {
            DefaultExplorerDetailSection section = (DefaultExplorerDetailSection) currentSection;
            try {
                section.getDetailPanel().stopEditing();
            } catch (KeepsEditingException ignore) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static action that shows a server-status section in its own dialog.
     */
    private static class TechnicalInfoUserAction extends ClientUserAction {
        private TechnicalInfoUserAction(UIContext context) {
            super(context, UIText.DE("Technische Informationen"));
        }

        @Override
        protected void doExecute(ActionEvent e) {
            DefaultExplorerDetailSection section = createServerStatusSection();

            // The dialog is non-modal with no cancel button, so it can stay open next to the main
            // window at its preferred size of 1000 by 750.
            DefaultExplorerDetailSectionDialogCreator.newBuilder(getUIContext().getUiContainer().getXWindow(), getUIContext(), UIText.DE("Technische Informationen"))
                    .notModal()
                    .setSection(section)
                    .cancelButtonHidden()
                    .setPreferredSize(1000, 750)
                    .createAndShow();
        }

        private DefaultExplorerDetailSection createServerStatusSection() {
            SectionGeneratorConfig sectionGeneratorConfig = new SectionGeneratorConfig(getUIContext().getUiContainer().getXWindow(), getUIContext().getUiContainer(), getUIContext().getAppFrameViewConfig());
            // A section class is made on the spot with the node id "serverstatus_node" and the
            // generator's class name, instead of coming from the navigation tree.
            DefaultSectionClass sectionClass = new DefaultSectionClass("serverstatus_node", UIName.DE("Server-Status"), null, Symbol.NIL, ServerStatusSectionGenerator.class.getName());
            DefaultExplorerDetailSection section = (DefaultExplorerDetailSection) new ServerStatusSectionGenerator().generate(sectionGeneratorConfig, sectionClass);
            // The cast assumes the generator returns an explorer-detail section; the divider is
            // then placed at 250 pixels.
            section.setDividerLocation(250);

            return section;
        }
    }
}
