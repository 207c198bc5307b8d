/*
 * Shows a modal OK/Cancel dialog that asks for a password, and optionally a user name, and turns
 * the entry into SimpleCredentials for a network speed test against another server. showDialog
 * builds an instance, whose constructor lays out the form. It then pre-fills the user name,
 * registers that name with the shared LoginForm and blocks until the dialog closes, while onCommit
 * builds the credentials as OK is pressed. The static failedLogins tracker is shared by every
 * dialog and by UIAuthorizationHandler, which records failed logins through reportAuthFailure. A
 * later dialog for a locked user therefore greys out the OK button until the lockout time has
 * passed.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.VirtualSocket;
import com.calnolio.sarah.client.speedtest.AuthorizationHandler;
import com.calnolio.sarah.client.speedtest.SimpleCredentials;

import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Name;
import ln.base_util.StringUtil;
import ln.base_util.ThreadUtil;
import ln.imdb.string.WrongCharacterException;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a LISA Swing authorization dialog for communication with an external server.
 */
public final class AuthorizationDialogCreator {
    private static final Data dialogTitle = UIText.DE("Authentifizierung");
    private final MultiLineLabel instructionLabel = new MultiLineLabel(UITextBlock.DE("Bitte authentifizieren Sie sich auf dem angegebenen Server um die Netzwerkgeschwindigkeit zu messen."));
    private final LNLabel userNameLabel = LNLabel.createCaption(UIText.DE("Benutzer:"));
    private final StringField userNameField = new StringField();
    private final LNLabel passwordLabel = LNLabel.createCaption(UIText.DE("Kennwort:"));
    private final LNPasswordField passwordField = new LNPasswordField();
    private final FormPanel formPanel = new FormPanel(true);
    private final boolean withUserName;
    /**
     * Static, so failed attempts and lockouts recorded by one dialog or handler are seen by every
     * later dialog in the same program run.
     */
    private static LoginForm failedLogins = new LoginForm();
    /**
     * Set only by onCommit, and only when a non-empty password was entered; otherwise it stays
     * null and showDialog returns null.
     */
    private SimpleCredentials credentials;

    /**
     * withUserName must be assigned before initForm, which reads it to decide whether the
     * user-name row is added.
     */
    private AuthorizationDialogCreator(boolean withUserName) {
        this.withUserName = withUserName;
        initForm();
    }

    /**
     * Displays a modal dialog to request authorization (a user name and password) from the user.
     *
     * @param parent      The parent window
     * @param context     The UI context
     * @param userName    The user name to authorize for, if known or null
     * @param userNameOk  true means that the calling program cannot ensure a valid userName, so that the field may be
     *                    edited
     *
     * @return            The simple credentials
     *
     * @throws com.calnolio.lisa.util.interrupt.UserAbortedException  If the user has clicked the Cancel button.
     */
    public static SimpleCredentials showDialog(XWindow parent,
                                               UIContext context,
                                               @Nullable String userName,
                                               boolean userNameOk) throws UserAbortedException {
        // userNameOk becomes withUserName, so it both shows the user-name row and makes onCommit
        // put the field's text into the credentials.
        AuthorizationDialogCreator authDialog = new AuthorizationDialogCreator(userNameOk);
        XOKCancelDialog dialog =
                DialogBuilder.forOKCancel(context)
                        .owner(parent)
                        .title(dialogTitle)
                        .content(authDialog.formPanel)
                        .onCommit(authDialog::onCommit)
                        .create();

        // widen the dialog and make its height match its width
        dialog.setSize(dialog.getWidth() + 15, dialog.getWidth());

        dialog.pack();
        // These calls come after create because onUserNameChanged and the OK-button helpers find
        // the dialog as the ancestor of formPanel; with a null userName nothing is pre-filled and
        // the OK button keeps its initial state.
        Optional.ofNullable(userName).ifPresent(authDialog::onUserNameChanged);
        authDialog.trackUserName(userName);
        // show blocks until the dialog is closed, since the cancel flag and the credentials are
        // read right after it.
        dialog.show();
        if (dialog.isCanceled()) {
            throw new UserAbortedException();
        }

        return authDialog.credentials;
    }

    public void onCommit(Runnable commit) {
        // Installed as the dialog's commit handler: it captures the field values into credentials
        // and then runs commit to finish the dialog, so an empty password still closes the dialog
        // but produces no credentials.
        String password = passwordField.getPasswordString();
        if (!StringUtil.isEmpty(password) ) {
            credentials = withUserName
                    ? new SimpleCredentials(userNameField.getStringValue(), password)
                    : new SimpleCredentials(password);
        }
        commit.run();
    }

    private static void reportAuthFailure(XWindow contextWindow, LNAuthenticateException ex) {
        try {
            // The user name the server reports as attempted is turned into a Name; if it holds
            // characters a Name rejects, the WrongCharacterException is rethrown unchecked and
            // nothing is recorded or shown.
            final Name userName = Credentials.makeValidName(ex.getAttemptedUserName());
            final ServerException se = new ServerException(ex.getMessageData(), ex.getErrorCode(), ex, false);
            // Recording the failure before building the message lets showLockoutMessage see
            // whether this attempt has started a lockout.
            failedLogins.registerFailedLogin(userName, se);
            showLockoutMessage(contextWindow, userName, ex);
        } catch (WrongCharacterException e) {
            throw new RuntimeException(e);
        }

    }

    private static void showLockoutMessage(XWindow contextWindow, Data<?> userNameValue, LNAuthenticateException ex) {
        Data<?> message;

        // For a locked user the message states the remaining seconds, e.g. 42 remaining seconds
        // fills %1 with 42; otherwise the server's own message data is shown unchanged.
        if (failedLogins.isLocked(userNameValue)) {
            final long remainingBlockingTime = failedLogins.getRemainingLockSeconds(userNameValue);
            message = UITextBlock.textDE("Die Anmeldung ist fehlgeschlagen.\n" +
                    "Die nächste Anmeldung ist in %1 Sekunden möglich.")
                    .param("%1", remainingBlockingTime)
                    .build();
        } else {
            message = ex.getMessageData();
        }

        LNOptionPane.showErrorMessage(contextWindow, UIText.DE("Authentifizierung"), message);
    }

    private void initForm() {
        formPanel.add(0, 0, 2, 1, instructionLabel, FormAlignment.BOTH_FILL);

        // Without a user name, grid row 1 stays empty and the password row remains at row 2.
        if (withUserName) {
            formPanel.add(0, 1, 1, 1, userNameLabel);
            formPanel.add(1, 1, 1, 1, userNameField);
        }

        formPanel.add(0, 2, 1, 1, passwordLabel);
        formPanel.add(1, 2, 1, 1, passwordField);

        // Every change of the field's value re-registers the name with the shared tracker and
        // re-checks the lockout, so typing a locked user's name disables OK.
        userNameField.addPropertyChangeListener("value", (PropertyChangeEvent evt) -> {
            String userName = (String) evt.getNewValue();
            trackUserName(userName);
            onUserNameChanged(userName);
        });
    }

    private void trackUserName(String userName) {
        failedLogins.trackUser(Name.safeValueOf(userName));
    }

    private void onUserNameChanged(String userName) {
        // Writes the field as well because showDialog calls this with the pre-fill value; when
        // called from the listener it writes back the value just entered.
        userNameField.setStringValue(userName);

        Name userNameValue = Name.safeValueOf(userName);
        // A locked name disables OK for the remaining lockout, while any other name re-enables it
        // immediately.
        if (failedLogins.isLocked(userNameValue)) {
            // retry timer is still ticking
            startLockoutCountdown(failedLogins.getRemainingLockSeconds(userNameValue));
        } else {
            enableOkButton();
        }
    }

    private void enableOkButton() {
        final XOKCancelDialog dialog = (XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(formPanel);
        dialog.getOkButton().setUsable(true);
        dialog.getOkButton().setToolTipText(UIText.NIL);
    }

    private void startLockoutCountdown(long seconds) {
        final XOKCancelDialog dialog = (XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(formPanel);
        // OK is disabled first, then the remaining lockout is waited out on a background task: 30
        // seconds sleeps 30000 ms. whenComplete runs whether the sleep ends normally or with an
        // exception, so OK is re-enabled in both cases.
        dialog.getOkButton().setUsable(false);

        showLockedTooltip();

        CompletableFuture.runAsync(()-> ThreadUtil.sleep(seconds * 1000))
                .whenComplete((v, e) -> enableOkButton());
    }

    private void showLockedTooltip() {
        final XOKCancelDialog dialog = (XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(formPanel);
        dialog.getOkButton().setToolTipText(UIText.DE("Die Anmeldung ist derzeit nicht möglich."));
    }

    /**
     * Connects the speed-test AuthorizationHandler to this dialog and to the current server
     * connection, using the stored window and context for the dialogs it opens.
     */
    public static class UIAuthorizationHandler implements AuthorizationHandler {
        XWindow window;
        UIContext context;

        public UIAuthorizationHandler(XWindow window, UIContext context) {
            this.window = window;
            this.context = context;
        }

        @Override
        public SimpleCredentials requestExternalCredentials(String hostName) throws UserAbortedException{
            // The host name goes in as the pre-filled user name, with the user-name field shown
            // and editable.
            return AuthorizationDialogCreator.showDialog(window, context, hostName, true);
        }

        @Override
        public void handleFailedAuthentication(@NotNull LNAuthenticateException ex) {
            // The error message is shown over the context's window, not the window given to the
            // constructor.
            reportAuthFailure(context.getXWindow(), ex);
        }

        @Override
        @Nullable
        public String getSessionCookie() {
            // The cookie is made from the session ID of the current virtual socket of the access
            // bridge.
            return SessionCredentials.createSessionCookie(SarahAccessBridge.getInstance().getVirtualSocket().getSessionID());
        }

        @Override
        public boolean isClientConnectedWith(URL url) {
            // Without a virtual socket, or when that socket has no HTTP host, the client counts as
            // not connected.
            final Optional<VirtualSocket> virtualSocket = Optional.ofNullable(SarahAccessBridge.getInstance().getVirtualSocket());
            return virtualSocket.map(VirtualSocket::getHttpHost)
                    .map(host -> matchesHost(url, host))
                    .orElse(false);
        }

        private static boolean matchesHost(URL url, HTTPHost host) {
            if (!url.getHost().equals(host.getHost())) {
                return false;
            }
            // A URL without an explicit port reports -1, so its protocol's default port is used:
            // an http URL with no port is compared as 80 against the host's port, after the host
            // names have matched exactly.
            final int urlPort = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
            return urlPort == host.getPort();
        }
    }
}
