/*
 * Builds the "Authentifizierung" tab of a user's detail panel, stacking three sub-panels: password
 * status and actions, two-factor authentication, and an IP whitelist editor. initDPSection binds
 * the checkboxes and the list editor to keys of the shared section model, and initUI lays out the
 * panels. activate and deactivate attach and detach one shared listener on the three hyperlinks.
 * On each activation the server's password security configuration decides whether the
 * manual-change link or the send-by-mail link is shown. Link clicks read the current explorer node
 * and model values, then either start the change-password action or call the admin user servlet.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.field.ValidatableStringField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import inet.ipaddr.IPAddressString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.OptionalInt;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.mail.MailUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Detail-panel tab whose widgets read and write the user record through the DPSectionModel handed
 * over in initDPSection.
 */
public class AdminUserPasswordDPSectionTab extends DPSectionTab {

    private final InnerFormPanel passwordPanel = new InnerFormPanel();
    private final InnerFormPanel twoFactorPanel = new InnerFormPanel();
    private final InnerFormPanel whitelistPanel = new InnerFormPanel();

    private final PanelCheckBox passwordExpiredBox = new PanelCheckBox(UIText.DE("Kennwort ist abgelaufen"));
    private final LNHyperlink changePasswordLink = new LNHyperlink(UIText.DE("Kennwort manuell ändern"));
    private final LNHyperlink sendPasswordLink = new LNHyperlink(UIText.DE("Neues Kennwort senden"));

    private final PanelCheckBox twoFactorCheckBox = new PanelCheckBox(UIText.DE("2-Faktor-Authentifizierung aktivieren"));
    private final LNHyperlink generateKeyLink = new LNHyperlink(UIText.DE("Neuen Schlüssel generieren und versenden"));

    private final ListEditor ipWhitelistEditor = new ListEditor();

    /**
     * Set in initDPSection and null before it, so the listener and updateVisibility depend on
     * initDPSection having run first.
     */
    private UIContext uiContext;

    /**
     * Holds the values under the keys "is_expired", "useAuthenticator", "ipWhitelist",
     * "email_Address", "login_name" and "smtpServerConfig" that this tab reads or binds.
     */
    private DPSectionModel sectionModel;

    AdminUserPasswordDPSectionTab() {
        super(UIText.DE("Authentifizierung"));
    }

    @Override
    protected void initDPSection(final DPSection section) {
        uiContext = section.getDetailPanelContext();
        sectionModel = section.getDPSectionModel();

        // The listener reads the same "is_expired" key to tell the change-password action whether
        // the password was already expired.
        passwordExpiredBox.setModelAndKey(sectionModel, "is_expired");
        // Checked stores Boolean.TRUE and unchecked stores Boolean.FALSE under "useAuthenticator".
        twoFactorCheckBox.setModel(new PanelCheckBoxModel(sectionModel, "useAuthenticator", Boolean.TRUE, Boolean.FALSE));
        // Each whitelist entry is edited with the validating cell format built by
        // createWhitelistCellFormat.
        ipWhitelistEditor.setModel(new SimplePanelModelListEditorModel(sectionModel, "ipWhitelist", UIText.DE("Whitelist"), createWhitelistCellFormat()));
    }

    @Override
    protected void activate() {
        // Visibility is recomputed from the server configuration on each activation rather than
        // once in initUI.
        updateVisibility();

        // These additions pair with the removals in deactivate, so the listener is attached only
        // while the tab is active.
        changePasswordLink.addActionListener(actionListener);
        sendPasswordLink.addActionListener(actionListener);
        generateKeyLink.addActionListener(actionListener);
    }

    @Override
    protected void deactivate() {
        changePasswordLink.removeActionListener(actionListener);
        sendPasswordLink.removeActionListener(actionListener);
        generateKeyLink.removeActionListener(actionListener);
    }

    @Override
    protected void initUI() {
        FormLayout contentPanelLayout = getContentPanelLayout();

        FormLayout passwordPanelLayout = FormLayout.createEmbeddedDefault(passwordPanel);
        passwordPanelLayout.add(0, 1, passwordExpiredBox);
        passwordPanelLayout.add(0, 2, changePasswordLink);
        passwordPanelLayout.add(0, 3, sendPasswordLink);

        FormLayout twoFactorLayout = FormLayout.createEmbeddedDefault(twoFactorPanel);
        twoFactorLayout.add(0, 0, twoFactorCheckBox, FormLayout.HORIZONTAL_FILL);
        twoFactorLayout.add(0, 1, generateKeyLink, FormLayout.HORIZONTAL_FILL);
        twoFactorLayout.addColumnToFillIfSpaceAvailable(0);

        // The warning appears only when the box becomes checked; unchecking shows nothing. The
        // value itself reaches the model through the PanelCheckBoxModel binding.
        twoFactorCheckBox.addActionListener(event -> {
            if (twoFactorCheckBox.isSelected()) {
                LNOptionPane.showInformationMessage(this, UIText.DE("Authentifizierung"),
                        UITextBlock.DE("Achtung: Jeder Benutzer, für den das Verfahren der 2-Faktor-Authentifizierung aktiviert ist, benötigt:\n"
                                + "- Einen externen Authenticator (Einmalkennwort-Generator)\n"
                                + "- Zugriff auf die angegebene E-Mail-Adresse, die in Finora für ihn hinterlegt ist"));
            }
        });

        FormLayout whitelistPanelLayout = FormLayout.createEmbeddedDefault(whitelistPanel);
        whitelistPanelLayout.add(0, 0, ipWhitelistEditor, FormLayout.BOTH_FILL);
        whitelistPanelLayout.addColumnToFillIfSpaceAvailable(0);

        contentPanelLayout.add(0, 0, passwordPanel, FormLayout.HORIZONTAL_FILL);
        contentPanelLayout.add(0, 1, twoFactorPanel, FormLayout.HORIZONTAL_FILL);
        contentPanelLayout.add(0, 2, whitelistPanel, FormLayout.HORIZONTAL_FILL);
        contentPanelLayout.addColumnToFillIfSpaceAvailable(0);
    }

    @Override
    public boolean shouldSetUsable(final Usable usable, final boolean visible) {
        // Both password links are usable only when the flag is false and the current user may
        // change passwords manually.
        if (usable == changePasswordLink || usable == sendPasswordLink) {
            return !visible && com.calnolio.permission.SecurityManager.current().canChangePasswordsManually();
        }
        // The two checkboxes follow the opposite flag: the flag must be true, plus the same
        // permission.
        if (usable == twoFactorCheckBox || usable == passwordExpiredBox) {
            return visible && com.calnolio.permission.SecurityManager.current().canChangePasswordsManually();
        }
        // The key link also requires the two-factor box to be checked at the moment of the check.
        if (usable == generateKeyLink) {
            return twoFactorCheckBox.isSelected() && !visible;
        }
        return super.shouldSetUsable(usable, visible);
    }

    /**
     * One listener serves all three links and dispatches on the event source.
     */
    private final ActionListener actionListener = new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent event) {
            // The cast requires that the current explorer node is a UserTreeDataNode.
            DetailPanelContext detailPanelContext = sectionModel.getContext();
            UserTreeDataNode userTreeDataNode = (UserTreeDataNode) detailPanelContext.getCurrentExplorerNode();
            // Read before dispatch because only the change-password branch uses it.
            Boolean pwWasExpired = ((Boolean) sectionModel.get("is_expired"));

            if (event.getSource() == changePasswordLink) {
                new SarahUserActions.ChangePasswordAdminUserAction(detailPanelContext, userTreeDataNode, pwWasExpired).executeNow(event);
            } else if (event.getSource() == sendPasswordLink) {
                boolean useApplicationServerSmtpConnection = (Boolean) sectionModel.getValue("smtpServerConfig");
                String email = (String) sectionModel.getValue("email_Address");

                // The checks run in order: mail address, SMTP configuration, then the validity
                // duration. Each failure returns early, so the server is called only after all
                // three succeed.
                if (StringUtil.isEmpty(email) || !MailUtil.isValidMailAddress(email)) {
                    LNOptionPane.showErrorMessage(detailPanelContext.getXWindow(),
                            UIText.DE("Beim Senden der E-Mail ist ein Fehler aufgetreten"),
                            UIText.DE("Es muss eine gültige E-Mail-Adresse angegeben werden!"));
                    return;
                }

                if (!useApplicationServerSmtpConnection) {
                    LNOptionPane.showErrorMessage(detailPanelContext.getXWindow(),
                            UIText.DE("Beim Senden der E-Mail ist ein Fehler aufgetreten"),
                            UIText.DE("Die Zugangsdaten der Benutzer sollen per E-Mail versendet werden, aber es ist kein E-Mail-Server im Finora.Server Administrator konfiguriert."));
                    return;
                }

                // Empty when the configuration read fails or when the dialog yields no value; in
                // both cases nothing is sent.
                OptionalInt duration = chooseValidDuration(userTreeDataNode);
                if (!duration.isPresent()) return;

                try {
                    // The server generates the new password and sends the activation mail for the
                    // user's object ID with the chosen duration. The success message appears only
                    // if that call does not throw.
                    ServletAccess.get(AdminUserServlet.class).executeUpdateGenerateNewPasswordAndSendActivationMail(userTreeDataNode.getObjectID(), duration.getAsInt());
                    LNOptionPane.showInformationMessage(detailPanelContext.getUiContainer(), UIText.DE("Kennwort senden"), UIText.DE("Das Kennwort wurde erfolgreich versendet"));
                } catch (ServerAccessException e) {
                    ServerAccessUIUtil.showErrorMessage(uiContext, e);
                }
            } else if (event.getSource() == generateKeyLink) {
                try {
                    final String loginName = userTreeDataNode.getLoginName();
                    // The new secret is requested by login name, while the message below takes the
                    // name from the model's "login_name" key.
                    ServletAccess.get(AdminUserServlet.class).executeUpdateTwoFactorAuthenticationSecret(loginName);
                    String emailAddress = sectionModel.get("email_Address").toString();
                    // "%1" is replaced by the model's login name and "%2" by the model's mail
                    // address.
                    LNOptionPane.showInformationMessage(uiContext.getUiContainer(), UIText.DE("Benutzer bearbeiten"), UIText.textDE(
                            "Für den Benutzer '%1' wurde ein neuer Schlüssel generiert und an die E-Mail-Adresse '%2' gesendet. Dieser Schlüssel ist ab sofort gültig.")
                            .param("%1", (NameData) sectionModel.get("login_name"))
                            .param("%2", Text.valueOf(emailAddress))
                            .build());
                } catch (ServerAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @NotNull
        private OptionalInt chooseValidDuration(final UserTreeDataNode userTreeDataNode) {
            // Seconds, as read from the configuration. For example, a configured 86400 is passed
            // to the dialog as its default.
            int defaultInSeconds;
            try {
                defaultInSeconds = ServletAccess.get(AdminUserServlet.class).executeReadPasswordSecurityConfiguration().getCreateNewUserLoginDataValidDuration();
            } catch (ServerAccessException e) {
                // On a failed read the error is shown here, so the caller only has to check for an
                // empty result.
                LNExceptionDialogCreator.newDialog(uiContext)
                        .withTitle(UIText.DE("Kennwort senden"))
                        .withMessage(e.getMessageData())
                        .withThrowable(e)
                        .show();
                return OptionalInt.empty();
            }

            // The dialog gets the configured default and the login name of the user being edited.
            return PasswordValidityDialog.showDialog(uiContext, defaultInSeconds, userTreeDataNode.getLoginName());
        }
    };

    /**
     * The two-factor widgets and the whitelist editor are always shown. The two password links are
     * mutually exclusive: with isSendLoginDataAsEMail true, the send link shows and the change
     * link hides.
     */
    private void updateVisibility() {
        try {
            twoFactorCheckBox.setVisible(true);
            generateKeyLink.setVisible(true);
            // The whitelist editor is always shown, so a first entry can be added to an empty list.
            ipWhitelistEditor.setVisible(true);

            // If this read throws, the two setVisible calls below are skipped, so the links keep
            // their previous visibility and an error dialog is shown instead.
            PasswordSecurityConfiguration configuration = ServletAccess.get(AdminUserServlet.class).executeReadPasswordSecurityConfiguration();
            changePasswordLink.setVisible(!configuration.isSendLoginDataAsEMail());
            sendPasswordLink.setVisible(configuration.isSendLoginDataAsEMail());
        } catch (ServerAccessException e) {
            LNExceptionDialogCreator.newDialog(uiContext)
                    .withTitle(UIText.DE("Authentifizierung"))
                    .withMessage(e.getMessageData())
                    .withThrowable(e)
                    .show();
        }
    }

    private LNCellFormat createWhitelistCellFormat() {
        // The cell editor is set on the format returned by cloneFormat, not on
        // FORMAT_TRAVERSABLE_LEFT itself.
        LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        cellFormat.setCellEditor(new ValidatableStringField(
                c -> true,
                s -> new IPAddressString(s).getAddress() != null, "Der eingegebene Wert entspricht nicht dem CIDR Format."));
        return cellFormat;
    }

}
