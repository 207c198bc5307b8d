/*
 * Creates a report node under the action's parent node. It shows the new report dialog, reads the
 * selected report type ID and the element name from the dialog result, and asks the report servlet
 * to create the node. A canceled dialog ends the action without a server call, and a server access
 * failure is shown to the user instead of propagating.
 */
package com.calnolio.sarah.client.report;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.ReportServlet;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import java.awt.event.ActionEvent;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.ui_x.dialog.result.ResultMap;

/**
 * User action for creating a report node.
 */
public class CreateReportNodeUserAction extends AbstractCreateNodeUserAction {

    /**
     * Holds the context from the constructor so the action can later show the dialog and any error
     * message.
     */
    private final UIContext uiContext;

    public CreateReportNodeUserAction(UIContext uiContext, NodeCreationConfig creationConfig) {
        super(uiContext, creationConfig);

        this.uiContext = uiContext;
    }

    @Override
    protected void doExecute(ActionEvent e) {
        // launch "new report" dialog to receive report type and name
        ResultMap<String> dialogResult = NewReportDialogCreator.showDialog(uiContext);

        if (dialogResult.wasDialogCanceled()) {
            // do not create report if dialog was canceled
            return;
        }
        // get input
        int reportMetaInfoID = (Integer) dialogResult.get("selectedReportMetaInfoID");
        // These keys must match the ones the dialog writes into its result. The name is cast to
        // NameData for the servlet call, so the dialog must supply a NameData instance.
        Name elementName = (Name) dialogResult.get("newElementName");

        // create report server-side
        try {
            ServletAccess.get(ReportServlet.class).createReportNode(reportMetaInfoID, getParentNode().getObjectID(), (NameData) elementName);
        } catch (ServerAccessException e1) {
            ServerAccessUIUtil.showErrorMessage(uiContext, e1);
        }
    }
}
