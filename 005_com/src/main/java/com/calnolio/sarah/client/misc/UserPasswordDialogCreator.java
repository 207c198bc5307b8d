/*
 * Builds a password dialog whose title, layout, cancel behaviour and OK handling all depend on a
 * DialogMode. The static showDialog methods construct a creator, optionally prefill the user name
 * and pass it to the inherited showDialog. The constructor reads the password security
 * configuration from the server or takes one that is passed in, then calls buildLayout. On OK,
 * handleOK checks that both entries match, checks the characters against the configuration and
 * stores the encoded new password with setPassword. In some modes it also sends the change to the
 * server through applyPasswordChange, whose byte result decides which message is shown and whether
 * handleOK returns true.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.AbstractPasswordDialogCreator;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserInfo;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.application.Application;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_util.Util;
import ln.imdb.string.WrongCharacterException;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;

/**
 * This class encapsulates a Dialog for the change of passwords.
 */
public class UserPasswordDialogCreator extends AbstractPasswordDialogCreator {

    /**
     * The modes of the implemented UserPasswordDialog
     */
    public enum DialogMode {
        /**
         * Each constant carries the title handed to the superclass constructor; the three change
         * modes share the inherited CHANGE_PASSWORD_STRING, so they differ only in layout and OK
         * handling.
         */
        EXPIRED_PASSWORD_MODE(UIText.DE("Kennwort abgelaufen")),
        FIRST_LOGIN_MODE(UIText.DE("Herzlich Willkommen")),
        CHANGE_PASSWORD_CHECK_OLD_MODE(CHANGE_PASSWORD_STRING),
        CHANGE_PASSWORD_MODE(CHANGE_PASSWORD_STRING),
        CHANGE_PASSWORD_MODE_IS_EXPIRED(CHANGE_PASSWORD_STRING),
        CREATE_PASSWORD_MODE(UIText.DE("Kennwort erstellen"));

        private final UIText title;

        DialogMode(@NotNull UIText title) {
            this.title = title;
        }

        @NotNull
        UIText getTitle() {
            return title;
        }
    }

    /**
     * Outcome codes returned by applyPasswordChange and compared in handleOK; the retry in
     * handleOK compares against the literal 1, which is the value of RESULT_CHANGED.
     */
    private static final byte RESULT_CHANGED = 1;
    private static final byte RESULT_UNCHANGED = 2;
    private static final byte RESULT_FAILED = 3;

    /**
     * The old-password field is placed in the form only in CHANGE_PASSWORD_CHECK_OLD_MODE;
     * userNameField is cleared by buildLayout and then filled by setUserName.
     */
    private LNPasswordField oldPasswordField = new LNPasswordField();
    private StringField userNameField = new StringField();
    private LNLabel titleLabel = LNLabel.createEmptyText();
    private LNLabel messageLabel = LNLabel.createEmptyText();

    @NotNull
    private final PasswordSecurityConfiguration securityConfiguration;
    @NotNull
    private final DialogMode mode;
    @NotNull
    private final UserInfo userInfo;

    /**
     * Convenience method to show the dialog.
     *
     * @param hostContext UIContext of the host of the dialog
     * @param mode        DialogMode of the Dialog to show
     * @param userInfo    Identifier of the user
     * @param userName    The Name of the Account associated with the user
     * @return Dialog Result which contains the new password on success
     */
    @NotNull
    public static GenericResult<com.calnolio.lisa.security.EncodedPassword> showDialog(
            UIContext hostContext, @NotNull DialogMode mode, @NotNull UserInfo userInfo, String userName) {
        // The constructor has already run buildLayout, which clears userNameField, so setting the
        // name afterwards keeps it; a null name leaves the field empty.
        UserPasswordDialogCreator creator = new UserPasswordDialogCreator(hostContext, mode, userInfo);
        if (userName != null) {
            creator.setUserName(userName);
        }
        return showDialog(hostContext, creator);
    }

    /**
     * Convenience method to show the dialog.
     *
     * @param hostContext UIContext of the host of the dialog
     * @param mode        DialogMode of the Dialog to show
     * @param userInfo    Identifier of the user
     * @param userName    The Name of the Account associated with the user
     * @param configuration the password security configuration to use
     * @return Dialog Result which contains the new password on success
     */
    @NotNull
    public static GenericResult<com.calnolio.lisa.security.EncodedPassword> showDialog(
            UIContext hostContext, @NotNull DialogMode mode, @NotNull UserInfo userInfo, String userName, PasswordSecurityConfiguration configuration) {
        // Same as the other overload, but the given configuration is used, so the constructor
        // makes no server call.
        UserPasswordDialogCreator creator = new UserPasswordDialogCreator(hostContext, mode, userInfo, configuration);
        if (userName != null) {
            creator.setUserName(userName);
        }
        return showDialog(hostContext, creator);
    }

    private UserPasswordDialogCreator(UIContext hostContext, @NotNull DialogMode mode, @NotNull UserInfo userInfo) {
        super(hostContext, mode.getTitle(), true);
        this.mode = mode;
        this.userInfo = userInfo;

        // The configuration is fetched from UserServlet; a ServerAccessException is rethrown
        // unchecked, so construction fails and no dialog is shown.
        try {
            this.securityConfiguration = ServletAccess.get(UserServlet.class).readPasswordSecurityConfiguration();
        } catch (ServerAccessException e) {
            throw new IllegalStateException(e);
        }

        // Runs last because it branches on mode, which must already be assigned.
        buildLayout();
    }

    private UserPasswordDialogCreator(UIContext hostContext, @NotNull DialogMode mode, @NotNull UserInfo userInfo, PasswordSecurityConfiguration securityConfiguration) {
        super(hostContext, mode.getTitle(), true);
        this.mode = mode;
        this.userInfo = userInfo;
        this.securityConfiguration = securityConfiguration;

        buildLayout();
    }

    /**
     * Only EXPIRED_PASSWORD_MODE and FIRST_LOGIN_MODE get header texts; in every other mode the
     * header panel stays hidden but still occupies row 0 of formPanel. passwordField,
     * reenterPasswordField, their labels and formPanel come from the superclass.
     */
    private void buildLayout() {
        if (mode == DialogMode.FIRST_LOGIN_MODE) {
            titleLabel.setText(UIText.DE("Herzlich Willkommen!"));
            messageLabel.setText(UIText.DE("Bitte ändern Sie zu Ihrer eigenen Sicherheit Ihr Kennwort."));
        } else if (mode == DialogMode.EXPIRED_PASSWORD_MODE) {
            titleLabel.setText(UIText.DE("Ihr Kennwort ist abgelaufen!"));
            messageLabel.setText(UIText.DE("Bitte geben Sie zu Ihrer eigenen Sicherheit ein neues Kennwort ein."));
        }

        InnerFormPanel headerPanel = new InnerFormPanel();
        headerPanel.setVisible(false);
        if (mode == DialogMode.EXPIRED_PASSWORD_MODE || mode == DialogMode.FIRST_LOGIN_MODE) {
            titleLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
            VerticalFormFlowLayout flowLayout2 = VerticalFormFlowLayout.createEmbeddedDefault(headerPanel);
            flowLayout2.addRow(titleLabel);
            flowLayout2.addRow(messageLabel);
            headerPanel.setVisible(true);
        }

        passwordField.setText("");
        reenterPasswordField.setText("");
        userNameField.setStringValue("");

        InnerFormPanel innerFormPanel = new InnerFormPanel();
        FormLayout layout2 = FormLayout.createEmbeddedDefault(innerFormPanel);
        layout2.addColumnToFillIfSpaceAvailable(1);
        // Five modes show only the new and repeated password in rows 0 and 1; the check-old mode
        // inserts the old password in row 0 and moves those two rows to 1 and 2.
        if (mode == DialogMode.EXPIRED_PASSWORD_MODE || mode == DialogMode.FIRST_LOGIN_MODE ||
                mode == DialogMode.CHANGE_PASSWORD_MODE || mode == DialogMode.CHANGE_PASSWORD_MODE_IS_EXPIRED ||
                mode == DialogMode.CREATE_PASSWORD_MODE) {
            layout2.add(0, 0, passwordLabel, FormAlignment.LABEL_WEST);
            layout2.add(1, 0, passwordField, FormAlignment.HORIZONTAL_FILL);
            layout2.add(0, 1, reenterPasswordLabel, FormAlignment.LABEL_WEST);
            layout2.add(1, 1, reenterPasswordField, FormAlignment.HORIZONTAL_FILL);
        } else if (mode == DialogMode.CHANGE_PASSWORD_CHECK_OLD_MODE) {
            layout2.add(0, 0, LNLabel.createCaption(UIText.DE("Altes Kennwort:")), FormAlignment.LABEL_WEST);
            layout2.add(1, 0, oldPasswordField, FormAlignment.HORIZONTAL_FILL);

            layout2.add(0, 1, passwordLabel, FormAlignment.LABEL_WEST);
            layout2.add(1, 1, passwordField, FormAlignment.HORIZONTAL_FILL);
            layout2.add(0, 2, reenterPasswordLabel, FormAlignment.LABEL_WEST);
            layout2.add(1, 2, reenterPasswordField, FormAlignment.HORIZONTAL_FILL);
        }

        formPanel.add(0, 0, headerPanel, FormAlignment.HORIZONTAL_FILL);
        formPanel.add(0, 1, innerFormPanel, FormAlignment.BOTH_FILL);
        formPanel.addColToFillIfSpaceAvailable(0);
        formPanel.setColToCrunchIfNecessary(0, 400);

        // Focus starts on the old-password field only when that field is shown. Every constant has
        // a case, so the default branch throws only if a constant is added without one.
        switch (mode) {
            case EXPIRED_PASSWORD_MODE:
            case FIRST_LOGIN_MODE:
            case CHANGE_PASSWORD_MODE:
            case CHANGE_PASSWORD_MODE_IS_EXPIRED:
            case CREATE_PASSWORD_MODE:
                setFocusedComponentOnShow(passwordField);
                break;
            case CHANGE_PASSWORD_CHECK_OLD_MODE:
                setFocusedComponentOnShow(oldPasswordField);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void onCancel(Runnable canceller) {
        // In these two modes, cancelling means quitting: on yes the canceller runs and the
        // application exits; on no the canceller is not run. Other modes cancel directly.
        if (mode == DialogMode.EXPIRED_PASSWORD_MODE || mode == DialogMode.FIRST_LOGIN_MODE) {
            boolean yesNo = LNOptionPane.showYesNoDialog(formPanel, CHANGE_PASSWORD_STRING, UIText.DE("Möchten Sie die Anwendung wirklich beenden?"));
            if (yesNo) {
                canceller.run();
                Application.systemExitOK();
            }
        } else {
            canceller.run();
        }
    }

    public void setUserName(String userName) {
        userNameField.setStringValue(userName);
    }

    @Override
    protected boolean handleOK() throws WrongCharacterException {
        // When the two entries do not match, handleOK stops here before any character check,
        // encoding or server call.
        if (!checkReentryDefaultMessage(passwordField.getCompatiblePassword(), reenterPasswordField.getCompatiblePassword(),
                formPanel.getXWindow())) return false;

        // check characters in new password, skipped for an expired password change
        if (mode != DialogMode.CHANGE_PASSWORD_MODE_IS_EXPIRED) {
            // A rejected character throws WrongCharacterException, which propagates out of
            // handleOK before setPassword runs.
            securityConfiguration.checkPasswordCharacters(passwordField.getCompatiblePassword(), userInfo);
        }

        // The encoded password is stored before any server call, so it is set even when the later
        // server change fails and handleOK returns false.
        setPassword(com.calnolio.lisa.security.PasswordEncoder.encode(passwordField.getCompatiblePassword()));

        if (mode == DialogMode.CHANGE_PASSWORD_CHECK_OLD_MODE) {
            // The old password is sent with force true. On RESULT_FAILED, applyPasswordChange has
            // already shown the error and the fields keep their contents.
            byte changeStatus = applyPasswordChange(oldPasswordField.getCompatiblePassword(),
                    passwordField.getCompatiblePassword(), true);

            if (changeStatus == RESULT_CHANGED) {
                LNOptionPane.showInformationMessage(formPanel, CHANGE_PASSWORD_STRING, PASSWORD_WAS_CHANGED_STRING);
                return true;
            } else if (changeStatus == RESULT_UNCHANGED) {
                LNOptionPane.showErrorMessage(formPanel, CHANGE_PASSWORD_STRING,
                        UITextBlock.DE("Das neue Kennwort entspricht dem alten Kennwort.\n" +
                                "Bitte geben Sie ein neues Kennwort ein!"));
                passwordField.setText("");
                reenterPasswordField.setText("");
                passwordField.requestFocus();
            }

            return false;
        } else if (mode == DialogMode.CHANGE_PASSWORD_MODE || mode == DialogMode.CHANGE_PASSWORD_MODE_IS_EXPIRED
                || mode == DialogMode.CREATE_PASSWORD_MODE) {
            // These modes make no server call here; the password stored by setPassword is what the
            // dialog result carries.
            return true;
        } else if (mode == DialogMode.EXPIRED_PASSWORD_MODE || mode == DialogMode.FIRST_LOGIN_MODE) {
            // No old password is sent in these modes. If the server reports the password
            // unchanged, the user may confirm keeping it: the call is repeated with force false
            // and succeeds only if it reports RESULT_CHANGED. Otherwise all fields are cleared.
            byte changeStatus = applyPasswordChange(null, passwordField.getCompatiblePassword(), true);

            if (changeStatus == RESULT_CHANGED) {
                LNOptionPane.showInformationMessage(formPanel, CHANGE_PASSWORD_STRING, PASSWORD_WAS_CHANGED_STRING);
                return true;
            } else if (changeStatus == RESULT_UNCHANGED) {
                boolean yesNo = LNOptionPane.showYesNoDialog(formPanel, CHANGE_PASSWORD_STRING, UITextBlock.DE("Das neue Kennwort entspricht dem alten Kennwort.\n" +
                        "Aus Sicherheitsgründen sollten Sie Ihr Kennwort regelmäßig ändern.\n" +
                        "Sind Sie sicher, dass Sie Ihr Kennwort nicht ändern möchten?"));
                if (yesNo) {
                    changeStatus = applyPasswordChange(null, passwordField.getCompatiblePassword(), false);
                    return changeStatus == 1;
                } else {
                    passwordField.setText("");
                    oldPasswordField.setText("");
                    reenterPasswordField.setText("");
                    passwordField.requestFocus();
                }
            }
            return false;
        } else {
            // Reached by no current constant, because every mode is handled above.
            return false;
        }
    }

    private static SarahAccessBridge accessBridge() {
        // Runs SarahAccessBridge.getInstance inside AccessController.doPrivileged, so it uses this
        // code's own permissions rather than those of its callers.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Maps the server call to a code. A normal return gives RESULT_CHANGED. A
     * ServerAccessException with error code "PasswordUnchanged" gives RESULT_UNCHANGED without a
     * message. Any other server error shows its message and gives RESULT_FAILED. Other exceptions
     * propagate.
     */
    private byte applyPasswordChange(char[] oldPassword, char[] newPassword, boolean force) throws WrongCharacterException {
        try {
            accessBridge().getVirtualSocket().changeUserPassword(oldPassword, newPassword, force);
            return RESULT_CHANGED;
        } catch (ServerAccessException se) {
            if (Util.equals(se.getErrorCode(), "PasswordUnchanged")) {
                return RESULT_UNCHANGED;
            }
            LNOptionPane.showErrorMessage(formPanel, UIText.DE("Fehler"), LNException.getMessageDataFrom(se));
            return RESULT_FAILED;
        }
    }

}
