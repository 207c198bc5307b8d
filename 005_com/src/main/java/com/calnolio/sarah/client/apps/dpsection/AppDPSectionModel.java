package com.calnolio.sarah.client.apps.dpsection;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UITextBlock;

/**
 * Section model of the detail panel of a program (blueprint): the panel data of the program node.
 */
public class AppDPSectionModel extends DefaultDPSectionModel {

    /**
     * Shows a failure of the server while working on a program: the given message, followed by the server's.
     */
    public static void displayProgramException(UIContext context, ServerAccessException exception, Data title, Data message) {
        LNExceptionDialogCreator.newDialog(context)
                .withTitle(title)
                .withMessage(UITextBlock.textGlobal("%1\n%2")
                        .param("%1", message)
                        .param("%2", LNException.getMessageDataFrom(exception))
                        .build())
                .withThrowable(exception)
                .show();
    }
}
