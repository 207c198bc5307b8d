/*
 * Builds and shows an OK/Cancel dialog with two tabs, password security settings and login data by
 * e-mail, which both work on one shared AdminPasswordSecurityPanelModel. The static showDialog
 * creates the instance, whose constructor fills the tab model, then installs a commit handler. If
 * the configuration tab rejects its input, that handler cancels the enclosing dialog. Otherwise it
 * runs the default commit and, when forgotten login data may be requested, asks the server whether
 * every user has an e-mail address and warns if not. After show() returns, a Result carries the
 * cancel flag and the tab from which the configuration is read.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.admin.user.AdminPasswordSecurityConfigurationTab;
import com.calnolio.sarah.admin.user.AdminPasswordSecurityPanelModel;
import com.calnolio.sarah.admin.user.AdminUserLoginDataByEmailTab;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

public class AdminPasswordSecurityConfigurationDialogCreator {

    /**
     * Used both as the dialog title and as the heading of the missing e-mail warning, so the two
     * read the same.
     */
    private final Data title = UIText.DE("Kennwortrichtlinie");

    private final UIContext context;
    private final AdminPasswordSecurityConfigurationTab configurationTab;
    /**
     * Both tabs receive this same instance, so a value set on one tab is visible to the other and
     * to warnIfUsersLackEmail.
     */
    private final AdminPasswordSecurityPanelModel panelModel;
    private final DefaultLNTabbedPaneModel tabbedPaneModel = new DefaultLNTabbedPaneModel();
    private final LNTabbedPane tabbedPane = new LNTabbedPane(tabbedPaneModel, 1);

    public static AdminPasswordSecurityConfigurationDialogCreator.Result showDialog(UIContext context) {
        AdminPasswordSecurityConfigurationDialogCreator creator =
                new AdminPasswordSecurityConfigurationDialogCreator(context);

        XOKCancelDialog dialog = OKCancelDialogBuilder.forOKCancel(context)
                .content(creator.tabbedPane)
                .title(creator.title)
                .owner(context.getXWindow())
                .onCommit(l -> {
                    // An invalid configuration does not keep the dialog open: the dialog is closed
                    // through cancel() and the default commit l is never run.
                    if (!creator.configurationTab.isCommitOK()) {
                        LNSwingUtilities.getXDialogAncestor(creator.tabbedPane).cancel();
                        return;
                    }
                    // The default commit runs first, so the e-mail warning appears only after the
                    // settings have been committed.
                    l.run();
                    creator.warnIfUsersLackEmail();
                })
                .create();

        dialog.show();
        // The Result keeps the tab itself rather than a configuration object, so the configuration
        // is read from the tab only when the caller asks for it.
        return new Result(dialog.isCanceled(), creator.configurationTab);
    }

    /**
     * Private, so instances come only from showDialog; the configuration tab is added first and
     * therefore becomes the first tab.
     */
    private AdminPasswordSecurityConfigurationDialogCreator(UIContext context) {
        this.context = context;
        panelModel = new AdminPasswordSecurityPanelModel();
        configurationTab = new AdminPasswordSecurityConfigurationTab(panelModel, context);
        tabbedPaneModel.addTab(configurationTab, UIText.DE("Kennwortsicherheit"));
        tabbedPaneModel.addTab(new AdminUserLoginDataByEmailTab(panelModel, context), UIText.DE("Zugangsdaten per E-Mail"));
    }

    private void warnIfUsersLackEmail() {
        // The server check is skipped unless the shared model marks forgotten login data as
        // allowed.
        if (!(Boolean) panelModel.get("forgotLoginDataAllowed")) {
            return;
        }
        boolean ok;
        try {
            AdminUserServlet servlet = ServletAccess.get(AdminUserServlet.class);
            ok = servlet.executeReadAllUserHaveEMailAddresses();
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(context, e);
            throw new IllegalStateException(e);
        }
        // The warning is informational only; the commit that has already run is not undone.
        if (!ok) {
            LNOptionPane.showInformationMessage(context.getXWindow(), title, UITextBlock.DE(
                    "Es gibt Benutzer in der Datenbank, für die keine E-Mail-Adresse hinterlegt ist. " +
                    "Solange 'Zugangsdaten per E-Mail senden' gewählt ist, " +
                    "sind folgende Aktionen für diese Benutzer nicht möglich:\n" +
                    "- Es können keine Zugangsdaten per E-Mail gesendet werden.\n" +
                    "- Benutzer können ihre Zugangsdaten nicht erneut anfordern."));
        }
    }

    public static class Result extends DialogResult {

        private final AdminPasswordSecurityConfigurationTab configurationTab;

        private Result(boolean dialogCanceled, AdminPasswordSecurityConfigurationTab configurationTab) {
            super(dialogCanceled);
            this.configurationTab = configurationTab;
        }

        /**
         * Delegates to the tab on each call, so it reflects the tab's state at that moment.
         */
        public PasswordSecurityConfiguration getPasswordSecurityConfiguration() {
            return configurationTab.getPasswordSecurityConfiguration();
        }
    }
}
