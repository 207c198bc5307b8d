/*
 * Lets a user pick between a forgotten password and a forgotten user name, and shows either a
 * user-name field or an e-mail field to match. show builds the form and registers submit as the OK
 * handler. submit then opens ResetPasswordDialog or ForgotUserNameDialogCreator. Those follow-up
 * dialogs call the static sendRequest, which POSTs the request to the server's /forgotlogindata
 * path. The userName given to show is passed on unchanged to the follow-up dialogs.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.config.FileApplicationConfig;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.DefaultSarahConnectionController;
import com.calnolio.sarah.client.config.SarahClientConfig;

import java.net.URI;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog for requesting a forgotten password or a forgotten user name.
 */
final class ForgotCredentialsDialog {
  private final UIContext uiContext;
  /**
   * Not the name typed into the form. ResetPasswordDialog sends this value as the modelkey
   * parameter and sends the typed name as username.
   */
  private final String userName;
  private final FormPanel formPanel = new FormPanel(true);
  private final LNRadioButton passwordRadio = new LNRadioButton(UIText.DE("Kennwort vergessen"));
  private final LNRadioButton usernameRadio = new LNRadioButton(UIText.DE("Benutzername vergessen"));
  private final LNLabel usernameLabel = LNLabel.createCaption(UIText.DE("Benutzername:"));
  private final StringField usernameField = new StringField();
  private final LNLabel emailLabel = LNLabel.createCaption(UIText.DE("E-Mail-Adresse:"));
  private final StringField emailField = new StringField();

  /**
   * Creates the form, wraps it in an OK/Cancel dialog whose commit step calls submit, and shows
   * it.
   */
  static void show(@NotNull XWindow owner, @NotNull UIContext uiContext, String suggestedUsername, @NotNull String userName) {
    ForgotCredentialsDialog dialog = new ForgotCredentialsDialog(uiContext, suggestedUsername, userName);

    XOKCancelDialog okCancelDialog =  DialogBuilder.
        forOKCancel(uiContext).
        title(UIText.DE("Zugangsdaten vergessen")).
        owner(owner).
        content(dialog.formPanel).
        onCommit(dialog::submit).
        create();

    // Widens the dialog by 50 pixels beyond the size the builder produced and keeps its height.
    okCancelDialog.setSize(okCancelDialog.getWidth() + 50, okCancelDialog.getHeight());
    okCancelDialog.show();
  }

  private ForgotCredentialsDialog(@NotNull UIContext uiContext, String suggestedUsername, @NotNull String userName) {
    this.uiContext = uiContext;
    this.userName = userName;
    buildForm(suggestedUsername);
  }

  /**
   * Builds a POST with an empty body and no-cache headers. It always sends modelkey, type, the UI
   * locale key and the local OS account name from user.name, then adds parameters that depend on
   * the request type. CHECK_EMAIL_ACTIVATION adds nothing more. The caller owns the returned
   * Response and must close it, as ResetPasswordDialog does.
   */
  static Response sendRequest(@NotNull ForgotCredentialsDialog.ForgotRequestType requestType, @NotNull String userKey, @Nullable String email, @Nullable String userName, @Nullable String confirmationCode) {
    Request request = Request.POST(URI.create(SarahClientConfig.getSarahClientConfigInstance().getHttpHost().getURL()).resolve("/forgotlogindata"), () -> RamTunnels.wrap(new byte[0]))
                             .proxy(SarahClientConfig.getSarahClientConfigInstance().getLnProxyConfig().toProxySettings())
                             .connectTimeout(Timeouts.DEFAULT_TIMEOUT)
                             .header("Pragma", "no-cache")
                             .header("Cache-Control", "no-cache,no-store,no-transform")
                             .parameter("modelkey", userKey)
                             .parameter("type", requestType.getURLValue())
                             .parameter("localekey", FileApplicationConfig.getApplicationConfigInstance().getUILocale().getKey())
                             .parameter("clientusername", System.getProperty("user.name"));
    // unwrapClientException returns the same instance, so a ClientException thrown while adding a
    // parameter propagates unchanged.
    try {
      // A forgotten user name is looked up by e-mail only.
      if ((ForgotCredentialsDialog.ForgotRequestType.FORGOT_USERNAME == requestType)) {
        request.parameter("email", email);
      }
    }
    catch (ClientException e) {
      throw unwrapClientException(e);
    }

    try {
      // A password reset request identifies the account by user name.
      if ((ForgotCredentialsDialog.ForgotRequestType.FORGOT_PASSWORD == requestType)) {
        request.parameter("username", userName);
      }
    }
    catch (ClientException e) {
      throw unwrapClientException(e);
    }

    try {
      // Validating a code needs both the user name and the code the user typed.
      if ((ForgotCredentialsDialog.ForgotRequestType.VALIDATE_CONFIRMATION_CODE == requestType)) {
        request.parameter("username", userName).parameter("confirmationcode", confirmationCode);
      }
    }
    catch (ClientException e) {
      throw unwrapClientException(e);
    }

    // keep sending until a response arrives, asking the user to retry after each failure
    while(true) {
      try {
        return request.sendAndWait();
      }
      catch (ClientException e) {
        // The failure is turned into a SocketIOException for the configured host, so the
        // connection controller can report it before the next attempt.
        HTTPHost targetWeb = SarahClientConfig.getSarahClientConfigInstance().getHttpHost();
        new DefaultSarahConnectionController().askForRetry(SocketIOException.fromClientException(e, targetWeb));
      }
    }
  }

  /**
   * The branch is chosen by passwordRadio, so the else branch covers the user-name case. An empty
   * field shows an error and nothing else. Otherwise the matching follow-up dialog opens, and
   * showForm is run only when that dialog returns false. ResetPasswordDialog.showDialog returns
   * its cancel flag, so false means the user did not cancel.
   */
  private void submit(Runnable showForm) {
    if (passwordRadio.isSelected()) {
      if(usernameField.getText().isEmpty()) {
        LNOptionPane.showErrorMessage(this.formPanel, UIText.DE("Zugangsdaten vergessen"), UIText.DE("Bitte geben Sie einen Benutzername an!"));
      } else if (!ResetPasswordDialog.showDialog(this.uiContext, userName, usernameField.getText())) {
        showForm.run();
      }
    } else {
      if(emailField.getText().isEmpty()) {
        LNOptionPane.showErrorMessage(this.formPanel, UIText.DE("Zugangsdaten vergessen"), UIText.DE("Bitte geben Sie eine E-Mail-Adresse an!"));
      } else if (!ForgotUserNameDialogCreator.showDialog(uiContext, userName, emailField.getText())) {
        showForm.run();
      }
    }
  }

  private void buildForm(@Nullable String suggestedUsername) {
    // The two radio buttons join one group so that only one can be selected at a time.
    new ButtonGroup() {{
      add(usernameRadio);
      add(passwordRadio);
    }};
    InnerFormPanel innerFormPanel = new InnerFormPanel();
    FormLayout layout = FormLayout.createEmbeddedDefault(innerFormPanel);
    // Grid rows: 0 holds the password radio spanning two columns, 1 the user-name pair, 2 the
    // user-name radio spanning two columns, 3 the e-mail pair.
    layout.add(0, 0, 2, 1, passwordRadio, FormPanel.WEST);

    layout.add(0, 1, usernameLabel, FormLayout.LABEL_WEST);
    layout.add(1, 1, usernameField, FormLayout.HORIZONTAL_FILL);

    layout.add(0, 2, 2, 1, usernameRadio, FormPanel.WEST);

    layout.add(0, 3, emailLabel, FormLayout.LABEL_WEST);
    layout.add(1, 3, emailField, FormLayout.HORIZONTAL_FILL);

    layout.addColumnToFillIfSpaceAvailable(1);

    formPanel.add(0, 0, innerFormPanel, FormAlignment.BOTH_FILL);
    formPanel.addColToFillIfSpaceAvailable(0);

    // The starting state matches password mode, so the e-mail pair starts hidden.
    passwordRadio.setSelected(true);
    emailField.setVisible(false);
    emailLabel.setVisible(false);

    // suggestedUsername may be null.
    usernameField.setText(suggestedUsername);

    // Each listener acts only when its radio becomes selected, not when it is deselected, so one
    // toggle triggers exactly one swap.
    passwordRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", (event) -> {
      if ((Boolean)event.getNewValue()) {
        switchFields(usernameLabel, usernameField, emailLabel, emailField);
      }

    });
    usernameRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", (event) -> {
      if ((Boolean)event.getNewValue()) {
        switchFields(emailLabel, emailField, usernameLabel, usernameField);
      }

    });
  }

  /**
   * Hides the old label and field and clears the old field, then shows the new pair. For example,
   * choosing the user-name radio hides the user-name pair, empties the suggested user name and
   * shows the e-mail pair. Switching back leaves the user-name field blank.
   */
  private static void switchFields(@NotNull LNLabel newLabel, @NotNull StringField newField, @NotNull LNLabel oldLabel, @NotNull StringField oldField) {
    oldLabel.setVisible(false);
    oldField.setVisible(false);
    oldField.setValue("");
    newLabel.setVisible(true);
    newField.setVisible(true);
  }

  private static ClientException unwrapClientException(ClientException e) {
    return e;
  }

  /**
   * Each constant's urlValue is sent as the type parameter. sendRequest picks the extra parameters
   * by comparing against these constants.
   */
  enum ForgotRequestType {
    FORGOT_USERNAME("forgotusername"),
    FORGOT_PASSWORD("forgotpassword"),
    VALIDATE_CONFIRMATION_CODE("validateconfirmationcode"),
    CHECK_EMAIL_ACTIVATION("checkemailactivation");

    private final String urlValue;

    ForgotRequestType(String urlValue) {
      this.urlValue = urlValue;
    }

    public String getURLValue() {
      return this.urlValue;
    }
  }
}
