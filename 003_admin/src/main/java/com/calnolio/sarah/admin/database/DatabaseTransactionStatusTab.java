/*
 * Shows the running, transaction, block and admin states of one module's IMDB, together with
 * transaction revision reports and a log file table, and lets the user step the block state. Each
 * refresh fetches a new IMDBContainer from the server and writes its states into the labels. It
 * also hands the container to the TransactionRevisionPanel and builds the log file report through
 * DevelopmentService. The block link cycles BLOCK_ALL to BLOCK_WRITE to BLOCK_NOTHING and back to
 * BLOCK_ALL, and is usable only while the admin state is IDLE. The constructor already performs a
 * first refresh; later reloads happen only through the reload toolbar action or after a block
 * change, not on activation.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.container.imdb.IMDBContainer;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.imdb.module.ModuleKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DatabaseTransactionStatusTab extends DPSectionTab
{

    private final LNLabel runningStateLabel = LNLabel.createEmptyText();

    private final LNLabel transactionStateLabel = LNLabel.createEmptyText();

    private final LNLabel blockStateLabel = LNLabel.createEmptyText();

    /**
     * Its text always names the state a click would set, as chosen in refreshStatus.
     */
    private final LNHyperlink blockToggleLink = new LNHyperlink();

    private final LNLabel adminStateLabel = LNLabel.createEmptyText();

    /**
     * Bound to the section model's "nextTimeout" value in initDPSection, so refreshStatus never
     * touches it.
     */
    private final PanelLabel timeoutLabel = new PanelLabel();

    private final LNHyperlink transactionsLink = new LNHyperlink(UIText.DE("Transaktionen anzeigen"));

    /**
     * The same panel type TransactionReportTab uses. It inserts its own rows into this tab's
     * layout and is fed each fetched container.
     */
    private final TransactionRevisionPanel transactionPanel;

    /**
     * Filled from the container's log file paths, sizes and times through DevelopmentService.
     */
    private final SimpleTableReportViewer logFileTable = new SimpleTableReportViewer();

    private final DevelopmentService developmentService;

    private final DPSectionModel sectionModel;

    private final ModuleKey moduleKey;


    DatabaseTransactionStatusTab(DPSectionModel sectionModel, ModuleKey moduleKey,
        @NotNull DevelopmentService developmentService)
    {
        super(UIText.DE("Transaktionen"), true);

        this.sectionModel = sectionModel;
        this.moduleKey = moduleKey;

        // The supplier always returns this tab's fixed module key.
        this.transactionPanel = new TransactionRevisionPanel(
            sectionModel.getContext(), () -> moduleKey);

        this.developmentService = developmentService;

        enableToggling("DatabaseTransactionTab");

        // The first status is loaded during construction. If the fetch fails, an error is shown
        // and the labels keep their empty text.
        refreshStatus();
    }

    @Override
    protected void initDPSection(DPSection dpSection)
    {
        this.timeoutLabel.setModelAndKey(this.sectionModel, "nextTimeout");

        // Listeners are attached here rather than in the constructor, next to the model binding of
        // the timeout label.
        this.blockToggleLink.addActionListener(actionEvent -> toggleBlockState());

        this.transactionsLink.addActionListener(actionEvent ->
            TransactionHistoryDialog.show(this.sectionModel.getContext(), this.moduleKey));
    }

    @Override
    protected void activate()
    {
        // do nothing
    }

    @Override
    protected void deactivate()
    {
        // do nothing
    }

    @Override
    protected void initUI()
    {
        // Column 0 holds the captions, and each value spans columns 1 to 3, giving the form four
        // columns in total.
        FormPanel formPanel = new FormPanel(getTitle(), true);
        FormLayout formLayout = FormLayout.createDefault(formPanel);

        formLayout.add(0, 0, (new ReloadAction()).createToolbarButton());

        formLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Running-Status:")));
        formLayout.add(1, 1, 3, 1, this.runningStateLabel);

        formLayout.add(0, 2, LNLabel.createCaption(UIText.DE("Transaction-Status:")));
        formLayout.add(1, 2, 3, 1, this.transactionStateLabel);

        formLayout.add(0, 3, LNLabel.createCaption(UIText.DE("Block-Status:")));
        formLayout.add(1, 3, this.blockStateLabel);
        // In the block row, the state label keeps column 1 and the toggle link spans columns 2 and
        // 3.
        formLayout.add(2, 3, 2, 1, this.blockToggleLink);

        formLayout.add(0, 4, LNLabel.createCaption(UIText.DE("Admin-Status:")));
        formLayout.add(1, 4, 3, 1, this.adminStateLabel);

        formLayout.add(0, 5, LNLabel.createCaption(UIText.DE("Herunterfahren wegen Timeout:")));
        formLayout.add(1, 5, 3, 1, this.timeoutLabel);

        int transactionRow = 6;
        // The revision panel adds its rows from row 6 across all 4 columns and returns the next
        // free row, so the log table lands directly below them.
        transactionRow = this.transactionPanel.addToLayout(formLayout, transactionRow, 4);

        // The log table spans columns 0 to 2 over two rows, and the history link sits at the top
        // left of column 3 beside it.
        formLayout.add(0, transactionRow, 3, 2, this.logFileTable, FormAlignment.BOTH_FILL);
        formLayout.add(3, transactionRow, this.transactionsLink, FormAlignment.NORTHWEST);
        formLayout.setVerticalGapBefore(transactionRow, FormGap.GAP_BETWEEN_ROWS);
        formLayout.setRowToCrunchIfNecessary(this.logFileTable, 40);

        getContentPanelLayout().add(0, 0, formPanel, FormAlignment.BOTH_FILL);
        getContentPanelLayout().addColumnToFillIfSpaceAvailable(0);
        getContentPanelLayout().addRowToFillIfSpaceAvailable(0);
    }

    private void refreshStatus()
    {
        IMDBContainer imdbContainer = fetchContainer();
        // A null container means the fetch failed and an error was already shown, so all labels
        // keep their previous values.
        if (null == imdbContainer)
        {
            return;
        }

        this.runningStateLabel.setText(Text.safeValueOf(imdbContainer.getDatabaseRunningState()));
        this.transactionStateLabel.setText(Text.safeValueOf(imdbContainer.getDatabaseTransactionState()));
        this.blockStateLabel.setText(Text.safeValueOf(imdbContainer.getDatabaseBlockState().toString()));
        this.adminStateLabel.setText(Text.safeValueOf(imdbContainer.getDatabaseAdminState().toString()));

        // Must stay in step with toggleBlockState: BLOCK_ALL offers BLOCK_WRITE, BLOCK_WRITE
        // offers BLOCK_NOTHING, and any other state offers BLOCK_ALL.
        this.blockToggleLink.setText(isBlockAll(imdbContainer)
            ? UIText.DE("auf BLOCK_WRITE setzen")
            : isBlockWrite(imdbContainer)
                ? UIText.DE("auf BLOCK_NOTHING setzen")
                : UIText.DE("auf BLOCK_ALL setzen"));
        // Block changes are only offered while the admin state is IDLE.
        this.blockToggleLink.setUsable(isAdminIdle(imdbContainer));

        this.transactionPanel.loadReports(imdbContainer);

        this.logFileTable.setSimpleTable(this.developmentService.createImdbLogFileReport(
            imdbContainer.getLogFilePaths(), imdbContainer.getLogFileSizes(), imdbContainer.getLogFileTimes()));
    }

    private boolean isAdminIdle(IMDBContainer imdbContainer)
    {
        return imdbContainer.getDatabaseAdminState() == IMDBContainer.DatabaseAdminState.IDLE;
    }

    @Nullable
    private IMDBContainer fetchContainer()
    {
        try
        {
            return ServletAccess.get(IMDBPanelPlainServlet.class).executeGetIMDBContainer(this.moduleKey);
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(this.sectionModel.getContext(), e);
            return null;
        }
    }

    private boolean isBlockAll(IMDBContainer imdbContainer)
    {
        return imdbContainer.getDatabaseBlockState().equals(IMDBContainer.DatabaseBlockState.BLOCK_ALL);
    }

    private boolean isBlockWrite(IMDBContainer imdbContainer)
    {
        return imdbContainer.getDatabaseBlockState().equals(IMDBContainer.DatabaseBlockState.BLOCK_WRITE);
    }

    /**
     * Fetches the state again instead of relying on the labels, so the next step follows the
     * server's current block state even if it changed since the last refresh.
     */
    private void toggleBlockState()
    {
        IMDBContainer imdbContainer = fetchContainer();
        if (null == imdbContainer)
        {
            return;
        }

        try
        {
            // For example, a server in BLOCK_WRITE is moved to BLOCK_NOTHING, and BLOCK_NOTHING or
            // any other state is moved to BLOCK_ALL.
            if (isBlockAll(imdbContainer))
            {
                ServletAccess.get(IMDBPanelPlainServlet.class).executeSetBlockState(this.moduleKey,
                    IMDBContainer.DatabaseBlockState.BLOCK_WRITE);
            }
            else if (isBlockWrite(imdbContainer))
            {
                ServletAccess.get(IMDBPanelPlainServlet.class).executeSetBlockState(this.moduleKey,
                    IMDBContainer.DatabaseBlockState.BLOCK_NOTHING);
            }
            else
            {
                ServletAccess.get(IMDBPanelPlainServlet.class).executeSetBlockState(this.moduleKey,
                    IMDBContainer.DatabaseBlockState.BLOCK_ALL);
            }
            // Refreshing only after a successful set makes the labels and link text show the new
            // state; on failure the error is shown and nothing is reloaded.
            refreshStatus();
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(this.sectionModel.getContext(), e);
        }
    }


    /**
     * Toolbar action bound to the section context; running it just calls refreshStatus again.
     */
    private final class ReloadAction extends ClientUserAction
    {

        private ReloadAction()
        {
            super(DatabaseTransactionStatusTab.this.sectionModel.getContext(), UIText.DE("Neu laden"), Symbol.REFRESH_16);
        }

        @Override
        protected void doExecute(ActionEvent ae)
        {
            DatabaseTransactionStatusTab.this.refreshStatus();
        }
    }
}
