/*
 * Asks the server to send a password-reset confirmation code as soon as the dialog is constructed.
 * It then shows the read-only user name, an explanation and a code field. On OK, submitCode sends
 * the code for validation and shows a neutral message, because the response is closed without
 * being read. showDialog returns the cancel flag, which ForgotCredentialsDialog uses to decide
 * whether to run its own showForm.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Dimension;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

final class ResetPasswordDialog {
  private final LNLabel usernameLabel = LNLabel.createCaption(UIText.DE("Benutzername:"));
  private final StringField usernameField = new StringField();
  private final MultiLineLabel infoLabel = new MultiLineLabel(UIText.DE("Sollte der angegebene Benutzer gefunden werden, wird Ihnen eine E-Mail mit dem Bestätigungscode an die hinterlegte E-Mail-Adresse geschickt."
                                                                        + " Bitte tragen Sie den Bestätigungscode ein und bestätigen Sie mit 'Kennwort zurücksetzen'."
                                                                        + " Im Anschluss erhalten Sie eine weitere E-Mail mit dem neuen Kennwort."
                                                                        + " Sollten Sie keine E-Mail erhalten, kontrollieren Sie bitte Ihre Angaben und schauen in Ihrem Spam-Ordner nach, ob die Nachricht ggf. herausgefiltert wurde. Bei technischen Problemen wenden Sie sich bitte an Ihren Administrator."));
  private final LNLabel codeLabel = LNLabel.createCaption(UIText.DE("Bestätigungscode:"));
  private final StringField codeField = new StringField();
  private final FormPanel formPanel = new FormPanel(true);
  private final UIContext uiContext;
  /**
   * Sent as modelkey in every request. It is separate from the displayed name, which is sent as
   * username.
   */
  private final String username;

  static boolean showDialog(UIContext uiContext, String username, String displayedName) {
    ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog(uiContext, username, displayedName);

    XOKCancelDialog okCancelDialog = DialogBuilder.
        forOKCancel(uiContext).
        owner(uiContext).
        focusedComponentOnShow(resetPasswordDialog.codeField).
        okayButtonText(UIText.DE("Kennwort zurücksetzen")).
        title(UIText.DE("Kennwort vergessen")).
        content(resetPasswordDialog.formPanel).
        onCommit(resetPasswordDialog::submitCode).
        create();

    okCancelDialog.show();

    // The result is true when the user cancelled. ForgotCredentialsDialog runs its showForm only
    // on false.
    return okCancelDialog.isCanceled();
  }

  /**
   * The reset request goes out before the form is built and before the dialog appears. A
   * connection failure therefore enters sendRequest's retry loop while the dialog is being
   * constructed.
   */
  private ResetPasswordDialog(UIContext uiContext, String username, String displayedName) {
    this.uiContext = uiContext;
    this.username = username;

    this.requestReset(displayedName);
    this.buildForm(displayedName);
  }

  /**
   * An empty code only shows an error. Otherwise the code is sent together with the read-only
   * user-name field, the response is closed unread, and the same message appears whether the code
   * was right or wrong. showForm runs only after that.
   */
  private void submitCode(Runnable showForm) {
    if (codeField.getText().isEmpty()) {
      LNOptionPane.showErrorMessage(this.formPanel, UIText.DE("Kennwort vergessen"), UIText.DE("Bitte geben Sie einen Bestätigungscode an!"));
    } else {
      ForgotCredentialsDialog.sendRequest(ForgotCredentialsDialog.ForgotRequestType.VALIDATE_CONFIRMATION_CODE, username, null, usernameField.getText(), codeField.getText()).close();
      LNOptionPane.showInformationMessage(uiContext.getUiContainer(), UIText.DE("Kennwort vergessen"), UIText.DE("Wenn der eingegebene Bestätigungscode korrekt war, wurde Ihnen ein neues Kennwort zugesendet."));
      showForm.run();
    }
  }

  /**
   * The parameter holds the displayed user name, while this.username is the key sent as modelkey.
   */
  private void requestReset(String username) {
    ForgotCredentialsDialog.sendRequest(ForgotCredentialsDialog.ForgotRequestType.FORGOT_PASSWORD, this.username, null, username, null).close();
  }

  private void buildForm(String suppliedUsername) {
    InnerFormPanel innerForm = new InnerFormPanel();
    FormLayout formLayout = FormLayout.createEmbeddedDefault(innerForm);
    formLayout.add(0, 1, usernameLabel, FormLayout.LABEL_WEST);
    formLayout.add(1, 1, usernameField, FormLayout.HORIZONTAL_FILL);
    formLayout.add(0, 2, 2, 1, infoLabel, FormLayout.HORIZONTAL_FILL);
    // The explanation text is kept at least 350 pixels wide.
    infoLabel.setMinimumSize(new Dimension(350, 0));
    formLayout.add(0, 3, codeLabel, FormLayout.LABEL_WEST);
    formLayout.add(1, 3, codeField, FormLayout.HORIZONTAL_FILL);
    formPanel.add(0,0, innerForm, FormAlignment.HORIZONTAL_FILL);
    formPanel.addColToFillIfSpaceAvailable(0);
    // The field is read-only, so the name sent with the code is the one the reset was requested
    // for.
    usernameField.setEditable(false);
    usernameField.setValue(suppliedUsername);
  }
}
