/*
 * Places two tables, current transactions and current revisions, each under a headline, into a
 * caller's FormLayout and fills them from an IMDBContainer. addToLayout uses four rows from the
 * given start row and returns the next free row. loadReports sets both tables' content. The
 * transactions table gets a popup controller that offers to cancel the transaction in the focused
 * row. The module key is asked from the supplier only once the cancel is confirmed, so it refers
 * to the module current at that moment.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.report.SimpleTableHyperlinkPopupController;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.container.imdb.IMDBContainer;

import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.imdb.module.ModuleKey;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the current transactions and revisions of a module as two tables added to a given {@link FormLayout}.
 */
final class TransactionRevisionPanel
{
    private final UIContext uiContext;
    /**
     * Queried at cancel time; a null result means no cancel request is sent.
     */
    private final Supplier<@Nullable ModuleKey> moduleKeySupplier;
    private final SimpleTableReportViewer transactionsViewer = new SimpleTableReportViewer();
    private final SimpleTableReportViewer revisionsViewer = new SimpleTableReportViewer();

    TransactionRevisionPanel(UIContext uiContext, Supplier<@Nullable ModuleKey> moduleKeySupplier)
    {
        this.uiContext = uiContext;
        this.moduleKeySupplier = moduleKeySupplier;
        // Only the transactions table gets a popup; the revisions table offers no row actions.
        this.transactionsViewer.setHyperlinkPopupController(new CancelTransactionPopupController());
    }

    private final class CancelTransactionPopupController implements SimpleTableHyperlinkPopupController
    {
        @Override
        public void fillUserActionList(UserActionList userActionList, String[] determinants)
        {
            // Without a focused cell no action is added.
            LNTableCell loseShownTableCell = transactionsViewer.getFocusedCell();
            if (loseShownTableCell != null)
            {
                // The id is read from column 0 of the focused row and the operation name, shown in
                // the confirmation question, from column 3.
                int transactionId = (Integer)transactionsViewer.getTableModel().getDataItem(loseShownTableCell.getRow(), 0);
                String operation = (String)transactionsViewer.getTableModel().getDataItem(loseShownTableCell.getRow(), 3);
                userActionList.add(new CancelTransactionAction(uiContext, moduleKeySupplier, transactionId, operation));
            }
        }
    }

    private static final class CancelTransactionAction extends ClientUserAction
    {
        private final Supplier<@Nullable ModuleKey> moduleKeySupplier;
        private final int transactionId;
        private final String transactionName;

        private CancelTransactionAction(UIContext uiContext, Supplier<@Nullable ModuleKey> moduleKeySupplier, int transactionId, String transactionName)
        {
            super(uiContext, UIText.DE("Transaktion abbrechen"));
            this.moduleKeySupplier = moduleKeySupplier;
            this.transactionId = transactionId;
            this.transactionName = transactionName;
        }

        @Override
        protected void doExecute(ActionEvent evt)
        {
            // The transaction name fills the %1 parameter of the question; nothing happens unless
            // Yes is chosen.
            if (LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(),
                    UIText.DE("Transaktion abbrechen"), UIText.textDE("Wollen Sie die Transaktion '%1' wirklich abbrechen?").param("%1", Text.valueOf(transactionName)).build()))
            {
                try
                {
                    // A null key skips the server call with no message to the user.
                    ModuleKey moduleKey = this.moduleKeySupplier.get();
                    try
                    {
                        if (moduleKey != null)
                            ServletAccess.get(IMDBPanelPlainServlet.class).executeCancelTransaction(moduleKey, transactionId);
                    }
                    catch (ServerAccessException e)
                    {
                        // The inner catch passes the exception through unwrapException, which
                        // returns it as is, and rethrows it to the outer catch, where it is shown
                        // as an error message.
                        throw unwrapException(e);
                    }
                }
                catch (ServerAccessException e)
                {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
                }
            }
        }
        
        private static ServerAccessException unwrapException(ServerAccessException e)
        {
            return e;
        }

    }

    /**
     * Items start at column 0 and span columnCount columns, from row rowIndex on; the return value
     * is the row after the last one used, e.g. rowIndex 2 fills rows 2 to 5 and returns 6.
     */
    int addToLayout(FormLayout formLayout, int rowIndex, int columnCount)
    {
        int row = rowIndex;
        formLayout.add(0, row++, columnCount, 1, LNLabel.createInnerHeadline(UIText.DE("Aktuelle Transaktionen:")), FormAlignment.BOTH_FILL);
        formLayout.add(0, row++, columnCount, 1, transactionsViewer, FormAlignment.BOTH_FILL);
        formLayout.add(0, row++, columnCount, 1, LNLabel.createInnerHeadline(UIText.DE("Aktuelle Revisionen:")), FormAlignment.BOTH_FILL);
        formLayout.add(0, row++, columnCount, 1, revisionsViewer, FormAlignment.BOTH_FILL);
        // Gaps go before each headline row, at rowIndex and rowIndex + 2, so each table section is
        // set apart from what lies above it.
        formLayout.setVerticalGapBefore(rowIndex, FormGap.GAP_BETWEEN_ROWS);
        formLayout.setVerticalGapBefore(rowIndex + 2, FormGap.GAP_BETWEEN_ROWS);
        return row;
    }

    void loadReports(IMDBContainer imdbContainer)
    {
        // Each call sets both tables from the given container.
        transactionsViewer.setSimpleTable(imdbContainer.createTransactionReport());
        revisionsViewer.setSimpleTable(imdbContainer.createRevisionReport());
    }
    
}
