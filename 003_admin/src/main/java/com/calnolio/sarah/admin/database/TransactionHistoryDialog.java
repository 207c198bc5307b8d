/*
 * Shows the logged transactions of one module in a dialog and, for the revision module only,
 * offers to reset the database to its state before a chosen transaction. The static show builds
 * the panel in the constructor and opens the dialog. Each time the dialog opens, its onShow step
 * fetches the transactions from the server, turns them into a report and sizes the panel before
 * continuing. The dialog object is the table's hyperlink popup controller and adds the reset
 * action for the focused row. After a successful reset the dialog is opened again, which loads the
 * list afresh.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.report.SimpleTableHyperlinkPopupController;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNDialogPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.container.imdb.IMDBContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.ui_data.ColorStore;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog showing the transaction history of one {@link IMDB}.
 */
class TransactionHistoryDialog implements SimpleTableHyperlinkPopupController
{
    private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
    private UIContext uiContext;
    private final @NotNull ModuleKey moduleKey;
    private final LNPanel panel = LNDialogPanel.create();

    static void show(UIContext context, @NotNull ModuleKey moduleKey)
    {
        new TransactionHistoryDialog(context, moduleKey).showDialog();
    }

    private TransactionHistoryDialog(UIContext uiContext, @NotNull ModuleKey moduleKey)
    {
        this.uiContext = uiContext;
        this.moduleKey = moduleKey;
        buildUI();
    }

    @Override
    public void fillUserActionList(UserActionList userActionList, String[] determinants) 
    {
        // No action is offered while no cell has focus.
        LNTableCell loseShownTableCell = reportViewer.getFocusedCell();
        if (loseShownTableCell != null)
        {
            // The transaction id is taken from column 5 of the focused row.
            int transactionId = (int)this.reportViewer.getTableModel().getDataItem(loseShownTableCell.getRow(), 5);
            userActionList.add(new ResetDatabaseAction(uiContext, transactionId));
        }
    }

    private class ResetDatabaseAction extends ClientUserAction
    {
        private final int transactionId;

        ResetDatabaseAction(UIContext uiContext, int transactionId)
        {
            super(uiContext, UIText.DE("Datenbank auf den Stand vor dieser Transaktion zurücksetzen"));
            this.transactionId = transactionId;
            if (!moduleKey.getModuleID().equals(ModuleIMDB.REVISION_MODULE_ID))
                this.setVisible(false); // reset is only offered for the revision module
        }
        
        @Override
        protected void doExecute(ActionEvent evt)
        {
            // Nothing happens unless the user answers Yes.
            if (LNOptionPane.showYesNoDialog(panel, UIText.DE("Datenbank zurücksetzen"), 
                    UITextBlock.DE("Soll die Datenbank wirklich auf den Stand vor der gewählten Transaktion zurückgesetzt werden?\n"
                            + "Diese Aktion kann nicht rückgängig gemacht werden!")))
            {
                try
                {
                    // The lambda defers the server call so ServerAccessUIUtil can run it behind a
                    // please-wait dialog; if it throws ServerAccessException, the error is shown
                    // and the dialog is not reopened.
                    ServerAccessRunnable serverAccessRunnable = () -> ServletAccess.get(IMDBPanelPlainServlet.class).executeResetDatabaseTillTransaction(moduleKey, transactionId);
                    ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(), UIText.DE("Die Datenbank wird zurückgesetzt ..."), serverAccessRunnable);
                    // Opens a new dialog whose onShow step reloads the transactions, so the list
                    // reflects the reset.
                    showDialog();
                }
                catch (ServerAccessException e)
                {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
                }
            }
        }

    }
    
    private void loadTransactions(@NotNull Runnable continuation)
    {
        try
        {
            // Fetches the logged transactions for moduleKey from the server and builds the report
            // from them.
            SimpleTableReport report = IMDBContainer.createTransactionReport(ServletAccess.get(IMDBPanelPlainServlet.class).executeGetLoggedTransactions(moduleKey), true);
            this.reportViewer.setSimpleTable(report);
            Dimension preferredSize = reportViewer.getPreferredSize();
            // The panel follows the report's preferred size but is at least 400 by 300, e.g. a
            // preferred 250 by 500 becomes 400 by 500.
            preferredSize.width = Math.max(preferredSize.width, 400);
            preferredSize.height = Math.max(preferredSize.height, 300);
            panel.setPreferredSize(preferredSize);
            // The continuation runs only after a successful load; on ServerAccessException the
            // error is shown and the continuation is skipped.
            continuation.run();
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(uiContext, e);
        }
    }   
    
    private void buildUI()
    {
        panel.setBackground(new java.awt.Color(ColorStore.ALICE_BLUE.getRGB()));
        FormPanel headlinePanel = new FormPanel(UIText.DE("Transaktionen"), true);
        headlinePanel.setTitle(Text.NIL);
        headlinePanel.setUsable(false);
        // panel holds the headline panel, which holds the report viewer, each as one crunchable,
        // fillable row.
        VerticalFormFlowLayout.createEmbeddedDefault(panel).addCrunchableAndFillableRow(headlinePanel, 100);
        VerticalFormFlowLayout.createForUIContainer(headlinePanel).addCrunchableAndFillableRow(reportViewer, 100);
        // Registering this object routes hyperlink popups on the table to fillUserActionList.
        reportViewer.setHyperlinkPopupController(this);
        reportViewer.setUsable(false);
        reportViewer.getFormatModel().setColumnAdjustingWidth(3, 0.1);
    }

    private void showDialog()
    {
        // The cancel button is hidden, leaving only OK; loading is deferred to onShow, so each
        // opening fetches a fresh list.
        OKCancelDialogBuilder dialogBuilder = DialogBuilder.forOKCancel(uiContext)
                .owner(uiContext)
                .content(panel)
                .cancelButtonHidden()
                .title(UIText.DE("Transaktionen"))
                .onShow(continuation -> loadTransactions(continuation));
        dialogBuilder.create().show();
    }
}
