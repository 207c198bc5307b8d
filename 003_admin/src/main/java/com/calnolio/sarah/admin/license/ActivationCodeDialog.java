/*
 * Asks the user for an activation code. The static entry point builds an instance, whose
 * constructor lays out a caption and a text field in contentPanel, and wraps that panel in an
 * OK/Cancel dialog. After show returns, it reads the dialog's cancel flag and the field's text
 * into an ActivationCodeResult, which carries the code as its returnable value.
 */
package com.calnolio.sarah.admin.license;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.FontMetrics;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;

class ActivationCodeDialog {

    private final LNPanel contentPanel = new LNPanel();
    private final StringField codeField = new StringField();

    /**
     * Returns the typed text even when the dialog was cancelled, so callers need to check the
     * cancel flag before using the code.
     */
    static ActivationCodeResult showActivationCodeDialog(UIContext context) {
        ActivationCodeDialog activationCodeDialog = new ActivationCodeDialog(context);
        XOKCancelDialog dialog = OKCancelDialogBuilder.forOKCancel(context)
                .owner(context)
                .content(activationCodeDialog.contentPanel)
                .title(UIText.DE("Installation aktivieren"))
                .create();
        dialog.show();

        return new ActivationCodeResult(dialog.isCanceled(), activationCodeDialog.codeField.getStringValue());
    }

    private ActivationCodeDialog(UIContext context) {
        FormPanel formPanel = new FormPanel(true);

        FontMetrics fm = LookAndFeel.FONT_STANDARD.getFontMetrics(this.contentPanel);
        // Sizes the field to the width of a 36-character sample in 8-4-4-4-12 groups, measured in
        // the standard font, so a full code fits in view.
        this.codeField.setMinimumSize(fm.stringWidth("XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX"), fm.getHeight());

        formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Aktivierungscode:")), FormPanel.LABEL_WEST);
        formPanel.add(1, 0, this.codeField, FormPanel.HORIZONTAL_FILL);
        // Column 0, the caption, may shrink when space is short, while column 1 takes any extra
        // width for the field.
        formPanel.setColToCrunchIfNecessary(0, 0);
        formPanel.addColToFillIfSpaceAvailable(1);

        FormLayout formLayout = FormLayout.createEmbeddedDefault(this.contentPanel);
        formLayout.add(0, 0, formPanel, FormLayout.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(0);
        formLayout.setRowToCrunchIfNecessary(0, 0);
    }

    static class ActivationCodeResult extends DialogResult {

        private final String code;

        public ActivationCodeResult(boolean isCancelled, String code) {
            super(isCancelled);
            this.code = code;
        }

        @NotNull
        public String getReturnable() {
            return this.code;
        }
    }
}
