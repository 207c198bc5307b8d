/*
 * Shows an OK/Cancel dialog that holds a single scrollable text area titled for a message. It
 * returns whether the dialog was cancelled together with the entered text. The private constructor
 * builds the layout, and showDialog reads the text after show returns.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNTextArea;

import java.awt.Dimension;

import javax.swing.JScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.GenericResult;

public final class SendMessageDialogCreator {

    /**
     * Text area whose content is read after the dialog closes.
     */
    private LNTextArea messageArea = new LNTextArea();
    private final FormPanel formPanel = new FormPanel();

    public static GenericResult<String> showDialog(UIContext uiContext) {
        SendMessageDialogCreator dialogCreator = new SendMessageDialogCreator();
        // The builder returns its base type from each call, hence the repeated casts back to
        // OKCancelDialogBuilder.
        XOKCancelDialog dialog = ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) DialogBuilder.forOKCancel(uiContext).owner(uiContext)).content(dialogCreator.formPanel)).title((Data) UIText.DE("Nachricht senden"))).create();
        dialog.show();

        // The text is passed along whether or not the dialog was cancelled, so callers must check
        // the cancel flag before using it.
        return new GenericResult<String>(dialog.isCanceled(), dialogCreator.getMessage());

    }

    private SendMessageDialogCreator() {
        initLayout();
    }

    private void initLayout() {
        formPanel.setTitle((Data) UIName.DE("Nachricht"));

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        // Keeps the text area from shrinking below 535 by 60 pixels inside the scroll pane.
        messageArea.setMinimumSize( new Dimension( 535, 60 ) );
        scrollPane.getViewport().add(messageArea);
        formPanel.add(0, 0, scrollPane, FormPanel.BOTH_FILL);

        // Column 0 and row 0 take any spare space, so the text area grows with the dialog.
        formPanel.addColToFillIfSpaceAvailable(0);
        formPanel.addRowToFillIfSpaceAvailable(0);
    }

    public String getMessage() {
        return messageArea.getText();
    }
}
