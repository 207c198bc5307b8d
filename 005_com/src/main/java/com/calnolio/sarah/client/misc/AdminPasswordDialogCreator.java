/*
 * Builds and runs a password-change dialog for the admin account that asks for the old password
 * and for the new password twice, then sends the change to the server. showDialog creates an
 * instance and passes it to the inherited showDialog, which returns the outcome as a GenericResult
 * of EncodedPassword. The constructor lays out the three fields through initUI. When the user
 * confirms, handleOK checks the new entries, records the encoded new password and calls the
 * server, and its boolean result reports whether the change went through.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.security.EncodedPassword;
import com.calnolio.lisa.security.PasswordEncoder;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.AbstractPasswordDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.imdb.string.WrongCharacterException;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;

public class AdminPasswordDialogCreator extends AbstractPasswordDialogCreator {
  private final LNPasswordField oldPasswordField = new LNPasswordField();

  /**
   * Private so that instances come only from showDialog; oldPasswordField is already set when
   * initUI runs, because field initializers run right after the superclass constructor returns.
   */
  private AdminPasswordDialogCreator(UIContext context) {
    super(context, CHANGE_PASSWORD_STRING, true);
    initUI();
  }

  public static @NotNull GenericResult<EncodedPassword> showDialog(UIContext uiContext) {
    return AbstractPasswordDialogCreator.showDialog(uiContext, new AdminPasswordDialogCreator(uiContext));
  }

  @Override
  protected final void initUI() {
    // Both new-password fields start empty each time the dialog is built.
    passwordField.setText("");
    reenterPasswordField.setText("");

    InnerFormPanel innerFormPanel = new InnerFormPanel();
    FormLayout layout = FormLayout.createEmbeddedDefault(innerFormPanel);
    // Column 1 holds the fields and takes any spare width, while column 0 holds the labels; rows 0
    // to 2 are the old, new and repeated password.
    layout.addColumnToFillIfSpaceAvailable(1);

    layout.add(0, 0, LNLabel.createCaption(UIText.DE("Altes Kennwort:")), FormAlignment.LABEL_WEST);
    layout.add(1, 0, oldPasswordField, FormAlignment.HORIZONTAL_FILL);

    layout.add(0, 1, passwordLabel, FormAlignment.LABEL_WEST);
    layout.add(1, 1, passwordField, FormAlignment.HORIZONTAL_FILL);
    layout.add(0, 2, reenterPasswordLabel, FormAlignment.LABEL_WEST);
    layout.add(1, 2, reenterPasswordField, FormAlignment.HORIZONTAL_FILL);

    formPanel.add(0, 0, innerFormPanel, FormAlignment.BOTH_FILL);
    formPanel.addColToFillIfSpaceAvailable(0);
    formPanel.setColToCrunchIfNecessary(0, 400);
    // Focus starts on the old-password field, the top row.
    setFocusedComponentOnShow(oldPasswordField);
  }

  @Override
  protected boolean handleOK() throws WrongCharacterException {
    // The new password and its repetition must pass checkNewPassword before anything else happens;
    // a ServerAccessException from this check is rethrown unchanged, unlike the one from the
    // change call below, which is shown to the user.
    try {
      if (!checkNewPassword(passwordField.getCompatiblePassword(), reenterPasswordField.getCompatiblePassword(), uiContext.getXWindow())) {
        return false;
      }
    } catch (final ServerAccessException e) {
      throw passThrough(e);
    }

    setPassword(PasswordEncoder.encode(passwordField.getCompatiblePassword()));
    try {
      // Sends the old and new password to the server; a ServerAccessException here is shown in an
      // exception dialog and yields false instead of propagating.
      getSarahAccessBridge().getVirtualSocket().changeAdminPassword(oldPasswordField.getCompatiblePassword(),
          passwordField.getCompatiblePassword(), false);
      LNOptionPane.showInformationMessage(formPanel, CHANGE_PASSWORD_STRING, PASSWORD_WAS_CHANGED_STRING);
    } catch (ServerAccessException e) {
      LNExceptionDialogCreator.newDialog(uiContext)
          .withTitle(UIText.DE("Fehler bei Aktion-Ausf\u00fchrung"))
          .withMessage(LNException.getMessageDataFrom(e))
          .withThrowable(e)
          .show();
      return false;
    }
    return true;
  }

  private static SarahAccessBridge getSarahAccessBridge() {
    // Looks up the bridge singleton inside a privileged block, so the lookup runs with this code's
    // own permissions whatever callers are on the stack.
    return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
  }

  private static ServerAccessException passThrough(ServerAccessException e) {
    return e;
  }

}
