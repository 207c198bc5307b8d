package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.config.SarahModelClientConfig;

import java.awt.BorderLayout;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import ln.application.Application;
import ln.base_concurrency.ThreadPool;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The login form: user name, password and (in the client) the database, with the buttons to log in and, if
 * enabled, to close the application. A user name that failed too often is locked for a while by the
 * {@link LoginForm}; an expired password is changed before the login is repeated, and another session of the
 * same user is closed only if the user agrees.
 */
class LoginContentPanel extends LNPanel {

    private static final UIText LOGIN_TITLE = UIText.DE("Anmeldung");

    private final UIContainer uiContainer;
    private final LoginForm loginForm;
    private final FormPanel formPanel = new FormPanel(true);
    private final StringField userNameField = new StringField();
    private final LNPasswordField passwordField = new LNPasswordField();
    private final StringField databaseField = new StringField();
    private final LNButton loginButton = new LNButton(UIText.DE("Anmelden"));
    private final LNButton exitButton = new LNButton(UIText.DE("Beenden"));
    private final LNHyperlink forgotCredentialsLink = new LNHyperlink(UIText.DE("Zugangsdaten vergessen?"));
    /** The code of the user's authenticator (two-factor authentication), asked for when the server needs it; sent once. */
    @Nullable
    private String authenticationCode;

    /**
     * Null in the admin client, whose administrator logs in without a database.
     */
    @Nullable
    private final SarahModelClientConfig modelClientConfig;

    LoginContentPanel(@NotNull UIContainer uiContainer, boolean enableExitApplication, @NotNull LoginForm loginForm) {
        super(new BorderLayout());
        this.uiContainer = uiContainer;
        this.loginForm = loginForm;
        SarahClientConfig config = SarahClientConfig.getSarahClientConfigInstance();
        this.modelClientConfig = config instanceof SarahModelClientConfig ? (SarahModelClientConfig) config : null;
        buildLayout(enableExitApplication);
        addListeners();
        if (modelClientConfig != null) {
            // the server tells whether its users log in through an external authentication (single sign-on); the
            // client keeps the answer, which is its fallback when the server cannot be asked
            ThreadPool.getInstance().schedule(() -> modelClientConfig.setExternalAuthenticationConfiguration(AuthenticationUtil.loadAuthenticationConfig()));
        }
    }

    @Override
    public void requestFocus() {
        if (StringUtil.isEmpty(userNameField.getStringValue())) {
            userNameField.requestFocus();
        } else {
            passwordField.requestFocus();
        }
    }

    private void buildLayout(boolean enableExitApplication) {
        int row = 0;
        formPanel.add(0, row, 1, 1, LNLabel.createCaption(UIText.DE("Benutzer:")));
        formPanel.add(1, row++, 1, 1, userNameField);
        formPanel.add(0, row, 1, 1, LNLabel.createCaption(UIText.DE("Kennwort:")));
        formPanel.add(1, row++, 1, 1, passwordField);
        if (modelClientConfig != null) {
            formPanel.add(0, row, 1, 1, LNLabel.createCaption(UIText.DE("Datenbank:")));
            formPanel.add(1, row++, 1, 1, databaseField);
            Name userName = modelClientConfig.getUserName();
            if (userName != null && !userName.isNIL()) {
                userNameField.setStringValue(userName.stringValue());
            }
            ModelKey modelKey = modelClientConfig.getModelKey();
            if (modelKey != null) {
                databaseField.setStringValue(modelKey.toString());
            }
        }

        LNPanel buttonPanel = new LNPanel();
        buttonPanel.add(loginButton);
        if (enableExitApplication) {
            buttonPanel.add(exitButton);
        }
        formPanel.add(1, row++, 1, 1, buttonPanel, FormAlignment.EAST);
        if (modelClientConfig != null) {
            formPanel.add(1, row, 1, 1, forgotCredentialsLink, FormAlignment.EAST);
        }
        add(formPanel, BorderLayout.CENTER);
    }

    private void addListeners() {
        loginButton.addActionListener(event -> login(false));
        exitButton.addActionListener(event -> Application.shutdown(0));
        forgotCredentialsLink.addActionListener(event -> ForgotCredentialsDialog.show(uiContainer.getXWindow(),
                uiContainer.getUIContext(), userNameField.getStringValue(), databaseField.getStringValue()));
        userNameField.addPropertyChangeListener("value", event -> onUserNameChanged());
    }

    private void onUserNameChanged() {
        Name userName = Name.safeValueOf(userNameField.getStringValue());
        loginForm.trackUser(userName);
        loginButton.setUsable(!loginForm.isLocked(userName));
    }

    /**
     * Checks the input and logs in on a pool thread, so the user interface stays responsive.
     *
     * @param forceLogoff whether another session of the same user is to be closed.
     */
    private void login(boolean forceLogoff) {
        String userName = userNameField.getStringValue();
        String password = passwordField.getPasswordString();
        if (StringUtil.isEmpty(userName)) {
            LNOptionPane.showErrorMessage(uiContainer.getXWindow(), LOGIN_TITLE, UIText.DE("Bitte geben Sie einen Benutzernamen ein!"));
            return;
        }
        ModelKey modelKey = null;
        if (modelClientConfig != null) {
            if (StringUtil.isEmpty(databaseField.getStringValue())) {
                LNOptionPane.showErrorMessage(uiContainer.getXWindow(), LOGIN_TITLE, UIText.DE("Bitte geben Sie eine Datenbank an!"));
                return;
            }
            modelKey = new ModelKey(Name.safeValueOf(databaseField.getStringValue().trim()));
        }
        Name name = Name.safeValueOf(userName);
        if (loginForm.isLocked(name)) {
            loginButton.setUsable(false);
            return;
        }

        loginButton.setUsable(false);
        final ModelKey loginModelKey = modelKey;
        final String code = authenticationCode;
        authenticationCode = null;
        ThreadPool.getInstance().schedule(() -> {
            try {
                // the client's login listeners (e.g. the health check) read the database from the configuration
                if (modelClientConfig != null) {
                    modelClientConfig.setUserName(name);
                    modelClientConfig.setModelKey(loginModelKey);
                }
                getAccessBridge().login(userName, password, loginModelKey, code, forceLogoff);
                loginForm.registerSuccessfulLogin(name);
                LNSwingUtilities.invokeLater(() -> loginButton.setUsable(true));
            } catch (ServerException e) {
                LNSwingUtilities.invokeLater(() -> onLoginFailed(name, loginModelKey, e));
            } catch (RuntimeException e) {
                // a failure after the server's answer (e.g. of a login listener) is shown and logged as well
                Logger.fatal(e);
                LNSwingUtilities.invokeLater(() -> {
                    loginButton.setUsable(true);
                    LNOptionPane.showErrorMessage(uiContainer.getXWindow(), LOGIN_TITLE, LNException.getMessageDataFrom(e));
                });
            }
        });
    }

    private void onLoginFailed(@NotNull Name userName, @Nullable ModelKey modelKey, @NotNull ServerException e) {
        loginButton.setUsable(true);
        String errorCode = e.getErrorCode();
        if (LNAuthenticateException.ErrorType.USER_ALREADY_LOGGED_IN.toString().equals(errorCode)) {
            if (LNOptionPane.showYesNoDialog(uiContainer.getXWindow(), LOGIN_TITLE,
                    UIText.DE("Sie sind bereits angemeldet. Möchten Sie die andere Sitzung beenden und sich erneut anmelden?"))) {
                login(true);
            }
            return;
        }
        if (LNAuthenticateException.ErrorType.INVALID_AUTHENTICATION_METHOD.toString().equals(errorCode)) {
            // the user logs in with two-factor authentication: the login is repeated with the code of his authenticator
            authenticationCode = JOptionPane.showInputDialog(this, String.valueOf(e.getMessageData()), String.valueOf(LOGIN_TITLE), JOptionPane.QUESTION_MESSAGE);
            if (!StringUtil.isEmpty(authenticationCode)) {
                login(false);
            }
            return;
        }
        if (LNAuthenticateException.ErrorType.PASSWORD_EXPIRED.toString().equals(errorCode)) {
            boolean changed = modelKey != null
                    ? PasswordChangeService.changeUserPassword(uiContainer, modelKey, userName.stringValue(), passwordField, null)
                    : PasswordChangeService.changeAdminPassword(uiContainer, userName.stringValue(), passwordField, null);
            if (changed) {
                login(false);
            }
            return;
        }
        loginForm.registerFailedLogin(userName, e);
        if (loginForm.isLocked(userName)) {
            loginButton.setUsable(false);
            long seconds = loginForm.getRemainingLockSeconds(userName);
            // the login button is usable again once the lock has run out
            Timer unlockTimer = new Timer((int) Math.min(Integer.MAX_VALUE, seconds * 1000L), event -> onUserNameChanged());
            unlockTimer.setRepeats(false);
            unlockTimer.start();
        }
        LNOptionPane.showErrorMessage(uiContainer.getXWindow(), LOGIN_TITLE, e.getMessageData());
    }

    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
