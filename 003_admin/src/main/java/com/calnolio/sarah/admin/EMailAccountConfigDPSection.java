/*
 * Detail panel section that edits the outgoing mail account settings held in
 * EMailAccountConfigDPSectionModel. The constructor builds the layout, and initDPSection later
 * binds each field to a model key and listens to the activation and authentication keys, so
 * toggling either check box shows or hides the dependent fields and resets their values. Through
 * Usable.Callback, shouldSetUsable filters every usability request from the form panel. A link
 * sends a test mail through MailServlet behind a please-wait dialog and reports the outcome. While
 * the section is active, a commit listener refreshes the detail panel after a new data object is
 * committed.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelPasswordField;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MailServlet;

import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.mail.MailUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static ln.base_data.i18n.UIText.DE;

/**
 * A DP-Item mapped to the class EMailAccountConfigDPSectionModel. It can display and edit a specific mail account
 * information.
 */
public class EMailAccountConfigDPSection extends NonScrollingDPSection implements Usable.Callback {
    /**
     * Passing this as the callback routes each child's usability change through shouldSetUsable.
     */
    private final FormPanel formPanel = new FormPanel(Text.NIL, true, this);
    /**
     * Holds everything below the activation check box, so one setVisible call hides all server
     * settings when sending is off.
     */
    private final InnerFormPanel innerFormPanel = new InnerFormPanel();
    private final LNHyperlink testMailLink = new LNHyperlink(DE("Test-E-Mail senden"));
    private final PanelCheckBox sendEnabledCheckBox = new PanelCheckBox(DE("Senden von E-Mails aktivieren"));
    private final PanelStringField hostField = new PanelStringField();
    /**
     * Shows 80 until the field is bound to the model; loadData then supplies the stored port, and
     * updateActivatedFields writes 25 when sending is turned off.
     */
    private final PanelNaturalFormattedNumberField portField = new PanelNaturalFormattedNumberField(
            FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, new NaturalFormattedNumber(80L, false), 0, 65536);
    private final PanelStringField senderField = new PanelStringField();
    private final PanelCheckBox authenticationCheckBox = new PanelCheckBox(DE("Server erfordert Authentifizierung"));
    /**
     * Kept as fields, unlike the other captions that buildLayout creates inline, so
     * updateAuthenticationFields can hide them together with their inputs.
     */
    private final LNLabel userNameLabel = LNLabel.createCaption(DE("Benutzername:"));
    private final PanelStringField userNameField = new PanelStringField();
    private final PanelPasswordField passwordField = new PanelPasswordField();
    private final LNLabel passwordLabel = LNLabel.createCaption(DE("Kennwort:"));
    private final PanelCheckBox startTlsCheckBox = new PanelCheckBox(DE("TLS benutzen"));
    /**
     * Registered for only the activation and authentication keys; it dispatches on the property
     * name to update the matching group of fields.
     */
    private PropertyChangeListener modelChangeListener = actionEvent -> {
        if (EMailAccountConfigDPSectionModel.ACTIVATED_KEY.equals(actionEvent.getPropertyName())) {
            updateActivatedFields();
        } else if (EMailAccountConfigDPSectionModel.NEEDS_AUTHENTICATION_KEY.equals(actionEvent.getPropertyName())) {
            updateAuthenticationFields();
        }
    };
    /**
     * Refreshes the detail panel only after a new data object is committed; edits to an existing
     * object leave the panel as it is.
     */
    private final DPCommitListener commitListener = new DPCommitListener() {
        @Override
        public void committed(DPSectionModel dpSectionModel, boolean isNewDataObject) {
            if (isNewDataObject) {
                dpSectionModel.getContext().refreshDetailPanel();
            }
        }

        @Override
        public void aborted(DPSectionModel dpSectionModel) {}
    };

    /**
     * Creates a new EMailAccountConfigDPSection.
     */
    public EMailAccountConfigDPSection() {
        // Only the layout is built here; model bindings wait for initDPSection, where the model is
        // available.
        buildLayout();
    }

    @Override
    public void initDPSection() {
        // Each widget reads and writes its value through the given key, so the keys must match
        // those the model fills in loadData.
        sendEnabledCheckBox.setModelAndKey(model, EMailAccountConfigDPSectionModel.ACTIVATED_KEY);
        hostField.setModelAndKey(model, EMailAccountConfigDPSectionModel.HOST_KEY);
        portField.setModelAndKey(model, EMailAccountConfigDPSectionModel.PORT_KEY);
        senderField.setModelAndKey(model, EMailAccountConfigDPSectionModel.SENDER_KEY);
        authenticationCheckBox.setModelAndKey(model, EMailAccountConfigDPSectionModel.NEEDS_AUTHENTICATION_KEY);
        userNameField.setModelAndKey(model, EMailAccountConfigDPSectionModel.AUTHENTICATION_USER_NAME_KEY);
        passwordField.setModelAndKey(model, EMailAccountConfigDPSectionModel.AUTHENTICATION_PASSWORD_KEY);
        startTlsCheckBox.setModelAndKey(model, EMailAccountConfigDPSectionModel.AUTHENTICATION_USE_START_TLS_KEY);
        // Listeners are added per key, so changes to host, port or sender do not trigger any
        // visibility update.
        model.getPropertyChangeFacade().addPropertyChangeListener(EMailAccountConfigDPSectionModel.ACTIVATED_KEY, modelChangeListener);
        model.getPropertyChangeFacade().addPropertyChangeListener(EMailAccountConfigDPSectionModel.NEEDS_AUTHENTICATION_KEY, modelChangeListener);
        testMailLink.addActionListener(actionEvent -> {
            sendTestMail();
        });
        // Both updates run once here to bring visibility, usability and reset values in line with
        // the values already loaded into the model.
        updateAuthenticationFields();
        updateActivatedFields();
    }

    @Override
    public Class getDPSectionModelClass() {
        return EMailAccountConfigDPSectionModel.class;
    }

    @Override
    public void setUsableComponents(boolean usable) {
        // The request reaches each child, and shouldSetUsable then adjusts the result per
        // component.
        formPanel.setUsable(usable);
    }

    @Override
    public void activate() {
        super.activate();
        // Added on activate and removed on deactivate, so the listener is registered only while
        // the section is active and is not added twice.
        context.addDPCommitListener(commitListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        context.removeDPCommitListener(commitListener);
    }

    @NotNull
    @Override
    public Data getTitle() {
        return DE("E-Mails senden");
    }

    @Nullable
    @Override
    public HelpID getHelpID() {
        return HelpID.create("EMailAccountConfigDPSection");
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean shouldSetUsable) {
        // The test link gets the opposite of the request: setUsableComponents(true) makes it
        // unusable, and false makes it usable.
        if (usable == testMailLink) {
            return !shouldSetUsable;
        } else if (usable == userNameField || usable == passwordField || usable == startTlsCheckBox) {
            // A request for true yields true only if authentication is required; a request for
            // false always yields false.
            return shouldSetUsable && isAuthenticationRequired();
        }
        return shouldSetUsable;
    }

    @Override
    public DetailPanelTitleComponent[] getTitleComponents() {
        ChangeEventDetailPanelTitleComponent titleComponent = new AdminClientChangeEventDetailPanelTitleComponent(context);

        // Enables the change event protocol on this section's title component.
        titleComponent.getTreeDataNode().setShowChangeEventProtocolEnabled();

        return new DetailPanelTitleComponent[] { titleComponent };
    }

    private void buildLayout() {
        // Grid positions are given as column then row; rows 2, 4 and 5 span all four columns.
        FormLayout layout = FormLayout.createEmbeddedDefault(innerFormPanel);
        layout.add(0, 0, LNLabel.createCaption(DE("SMTP-Server:")), FormPanel.LABEL_WEST);
        layout.add(1, 0, hostField);
        layout.add(2, 0, LNLabel.createCaption(DE("Port:")), FormPanel.LABEL_WEST);
        layout.add(3, 0, portField);
        layout.add(0, 1, LNLabel.createCaption(DE("Absender:")), FormPanel.LABEL_WEST);
        layout.add(1, 1, senderField);
        layout.add(0, 2, 4, 1, authenticationCheckBox);
        layout.add(0, 3, userNameLabel, FormPanel.LABEL_WEST);
        layout.add(1, 3, userNameField);
        layout.add(2, 3, passwordLabel, FormPanel.LABEL_WEST);
        layout.add(3, 3, passwordField);
        layout.add(0, 4, 4, 1, startTlsCheckBox);
        layout.add(0, 5, 4, 1, testMailLink);
        // With the authentication inputs hidden, rows 3 and 4 become empty and are removed, so the
        // layout closes up instead of leaving gaps.
        layout.setHideMode(FormLayout.HideMode.REMOVE_EMPTY_ROWS);
        // The activation check box stays outside the inner panel, so it remains visible when the
        // server settings are hidden.
        formPanel.add(0, 0, sendEnabledCheckBox);
        formPanel.add(0, 1, innerFormPanel, FormPanel.BOTH_FILL);
        formPanel.addColToFillIfSpaceAvailable(0);
        VerticalFormFlowLayout.createForDetailPanel(this).addRow(formPanel);
    }

    private void sendTestMail() {
        // The validator rejects invalid addresses inside the input dialog, so a result that is not
        // canceled holds an address that passed MailUtil.isValidMailAddress.
        LNOneInputDialogCreator.Result result = LNOneInputDialogCreator.showDialog(
                context,
                createAddressValidator(),
                DE("Test-E-Mail senden"),
                DE("Bitte geben Sie den Empfänger der Test-E-Mail an:"),
                Text.NIL, -1, -1
        );
        if (result.wasDialogCanceled()) {
            return;
        }

        // A lambda cannot assign a local variable, so this one-element array carries a failure out
        // of the task.
        ServerAccessException[] es = new ServerAccessException[1];
        Runnable task = () -> {
            try {
                // Falls back to English when no UI language is set.
                UILanguageTag uiLanguageTag = UILocaleManager.getTranslationService().getUILanguageTag();
                MailServlet servlet = ServletAccess.get(MailServlet.class);
                servlet.executeSendTestMail(
                        result.getString(),
                        uiLanguageTag == null ? UILanguageTag.ENGLISH : uiLanguageTag,
                        MailServlet.TestMailType.MAIL_CONFIG);
            } catch (ServerAccessException e) {
                es[0] = e;
            }
        };

        // es[0] is read right after this call returns and is expected to be set by then if the
        // send failed.
        PleaseWaitFactory.showDialog(context, DE("Die Test-E-Mail wird gesendet..."), task, null);

        ServerAccessException e = es[0];
        if (e != null) {
            // The message depends on the exception text: if it contains "UnknownHostException", it
            // names the host field's value as unreachable; otherwise a general failure message is
            // shown.
            LNExceptionDialogCreator.newDialog(context)
                    .withTitle(DE("Test-E-Mail senden"))
                    .withMessage(UIText.iif(e.getMessage().contains("UnknownHostException"))
                            .thenDE("Der Server '%1' ist nicht erreichbar!")
                            .otherwise("Bei der Versendung der Test-E-Mail ist ein Fehler aufgetreten!")
                            .param("%1", Text.safeValueOf(hostField.getStringValue()))
                            .build()
                    )
                    .withThrowable(e)
                    .show();
        } else {
            // A successful call only means the server accepted the mail, so the text asks the user
            // to check delivery as well.
            LNOptionPane.showInformationMessage(this,
                    DE("Test-E-Mail senden"),
                    DE("Die Test-E-Mail wurde erfolgreich versandt. Bitte überprüfen Sie auch, ob " +
                            "die E-Mail beim Empfänger angekommen ist!"));
        }
    }

    @NotNull
    private LNOneInputDialogCreator.InputValidator createAddressValidator() {
        // Returns UIText.NIL for a valid address; otherwise returns a message that quotes the
        // input.
        return new LNOneInputDialogCreator.InputValidator() {
            @Override
            public UIText validate(String s) {
                if (MailUtil.isValidMailAddress(s)) {
                    return UIText.NIL;
                }
                return UIText.textDE("'%1' ist keine gültige E-Mail-Adresse. Bitte überprüfen Sie Ihre Eingabe!")
                        .param("%1", Text.safeValueOf(s))
                        .build();
            }

            @Override
            public UIText getTitle() {
                return DE("Test-E-Mail senden");
            }
        };
    }

    private boolean isAuthenticationRequired() {
        // Reads the flag from the model rather than from the check box, so it matches the value
        // just written by a binding or by updateActivatedFields.
        return (Boolean) model.get(EMailAccountConfigDPSectionModel.NEEDS_AUTHENTICATION_KEY);
    }

    /**
     * Visibility and usability are set together, so hidden fields are never left usable.
     */
    private void updateAuthenticationFields() {
        boolean needsAuthentication = isAuthenticationRequired();
        userNameField.setVisible(needsAuthentication);
        passwordField.setVisible(needsAuthentication);
        startTlsCheckBox.setVisible(needsAuthentication);
        userNameLabel.setVisible(needsAuthentication);
        passwordLabel.setVisible(needsAuthentication);
        userNameField.setUsable(needsAuthentication);
        passwordField.setUsable(needsAuthentication);
        startTlsCheckBox.setUsable(needsAuthentication);
        // Without authentication, the credentials are cleared and TLS is set to true, the same
        // value loadData uses when no authentication is configured.
        if (!needsAuthentication) {
            model.set(EMailAccountConfigDPSectionModel.AUTHENTICATION_USER_NAME_KEY, "");
            model.set(EMailAccountConfigDPSectionModel.AUTHENTICATION_PASSWORD_KEY, Password.NIL);
            model.set(EMailAccountConfigDPSectionModel.AUTHENTICATION_USE_START_TLS_KEY, true);
        }
    }

    /**
     * Hiding the inner panel hides every server setting, while the activation check box stays
     * visible.
     */
    private void updateActivatedFields() {
        boolean activated = (Boolean) model.get(EMailAccountConfigDPSectionModel.ACTIVATED_KEY);
        innerFormPanel.setVisible(activated);
        // Turning sending off resets host, sender, port (to 25) and the authentication flag.
        // Setting the flag to false can trigger modelChangeListener, which clears the credentials
        // as well.
        if (!activated) {
            model.set(EMailAccountConfigDPSectionModel.HOST_KEY, "");
            model.set(EMailAccountConfigDPSectionModel.PORT_KEY, new NaturalFormattedNumber(25L, false));
            model.set(EMailAccountConfigDPSectionModel.SENDER_KEY, "");
            model.set(EMailAccountConfigDPSectionModel.NEEDS_AUTHENTICATION_KEY, false);
        }
    }

}
