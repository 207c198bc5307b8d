/*
 * Shows an OK/Cancel dialog that asks for a new password twice, on a form whose caption says the
 * current password has expired. showDialog builds the form and registers commitIfMatching as the
 * commit handler, so the dialog commits only when both entries match. After show returns, it reads
 * the cancel state and pairs it with the first password field. promptNewPassword turns that result
 * into a ClearableCharArray, or null when the dialog was canceled.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.dialogs.AbstractPasswordDialogCreator;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.imdb.string.WrongCharacterException;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;

final class PasswordChangeDialog {
    private final LNLabel passwordLabel = LNLabel.createCaption(UIText.DE("Kennwort:"));
    private final LNLabel repeatPasswordLabel = LNLabel.createCaption(UIText.DE("Kennwort wiederholen:"));
    private final LNPasswordField passwordField;
    private final LNPasswordField repeatPasswordField;
    private final FormPanel formPanel;
    private final UIContext uiContext;

    /**
     * The fields and panel are created before buildLayout, because the layout places them on the
     * panel.
     */
    private PasswordChangeDialog(UIContext uiContext) {
        passwordField = new LNPasswordField();
        repeatPasswordField = new LNPasswordField();
        formPanel = new FormPanel(true);
        this.uiContext = uiContext;
        buildLayout();
    }

    static GenericResult<LNPasswordField> showDialog(UIContext uiContext) {
        PasswordChangeDialog dialog = new PasswordChangeDialog(uiContext);
        XOKCancelDialog okCancelDialog = DialogBuilder.forOKCancel(uiContext)
                                                  .owner(uiContext)
                                                  .title(UIText.DE("Kennwort ändern"))
                                                  .content(dialog.formPanel)
                                                  .focusedComponentOnShow(dialog.passwordField)
                                                  .onCommit(dialog::commitIfMatching)
                                                  .create();

        okCancelDialog.show();
        // The first field itself is returned, not its text, and it is returned on cancel as well,
        // so callers must check the cancel flag first.
        return new GenericResult<>(okCancelDialog.isCanceled(), dialog.passwordField);
    }

    static ClearableCharArray promptNewPassword(@NotNull UIContext uiContext) throws WrongCharacterException {
        GenericResult<LNPasswordField> result = PasswordChangeDialog.showDialog(uiContext);
        // A null return means the dialog was canceled. A WrongCharacterException from reading the
        // password propagates to the caller.
        return result.wasDialogCanceled() ? null : new ClearableCharArray(result.getResult().getCompatiblePassword());
    }

    /**
     * onCommit is the dialog's own commit action and runs only when the reentry check passes. The
     * check is also given the dialog's window.
     */
    private void commitIfMatching(Runnable onCommit) {
        if (AbstractPasswordDialogCreator.checkReentryDefaultMessage(passwordField.getPassword(), repeatPasswordField.getPassword(), uiContext.getXWindow())) {
            onCommit.run();
        }
    }

    /**
     * Row 0 holds a caption spanning both columns. Rows 1 and 2 each pair a label in column 0 with
     * a field in column 1, and column 1 takes any spare width.
     */
    private void buildLayout() {
        formPanel.add(0, 0, 2, 1, LNLabel.createCaption(UIText.DE("Ihr Kennwort ist abgelaufen. Bitte vergeben Sie ein neues Kennwort!")));
        formPanel.add(0, 1, passwordLabel, FormAlignment.LABEL_WEST);
        formPanel.add(1, 1, passwordField, FormAlignment.HORIZONTAL_FILL);
        formPanel.add(0, 2, repeatPasswordLabel, FormAlignment.LABEL_WEST);
        formPanel.add(1, 2, repeatPasswordField, FormAlignment.HORIZONTAL_FILL);
        formPanel.addColToFillIfSpaceAvailable(1);
    }
}
