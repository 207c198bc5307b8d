/*
 * Displays the transaction revision reports for whichever module the supplier returns at the
 * moment of each reload. A reload runs on every tab activation and on each press of the refresh
 * button. It asks the server for the module's IMDBContainer and passes it to a
 * TransactionRevisionPanel, the same panel type DatabaseTransactionStatusTab uses. If the supplier
 * yields null, neither the reload nor the history link does anything, and no error is shown.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.container.imdb.IMDBContainer;

import java.util.function.Supplier;

import javax.swing.AbstractButton;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.imdb.module.ModuleKey;

import org.jetbrains.annotations.Nullable;

/**
 * Panel to display all transaction reports. A refresh button allows to update the displayed revisions.
 */
final class TransactionReportTab extends DPSectionTab
{

    private final DPSectionModel sectionModel;

    /**
     * Queried anew on each reload and link click rather than read once, so the tab always uses the
     * current key; it may return null.
     */
    private final Supplier<@Nullable ModuleKey> moduleKeySupplier;

    /**
     * Created in the constructor; its click listener is only attached in initDPSection.
     */
    private final AbstractButton refreshButton;

    private final TransactionRevisionPanel transactionPanel;

    private final LNHyperlink transactionsLink = new LNHyperlink(UIText.DE("Transaktionen anzeigen"));


    TransactionReportTab(DPSectionModel sectionModel, Supplier<@Nullable ModuleKey> moduleKeySupplier)
    {
        super(UIText.DE("Transaktionen"));
        this.sectionModel = sectionModel;
        this.moduleKeySupplier = moduleKeySupplier;
        this.refreshButton = LNButton.createToolbarButton(UIText.DE("Bericht aktualisieren"), Symbol.REFRESH_16,
            UIText.DE("Bericht aktualisieren"));

        // Gets the same supplier, so the panel resolves the module key in the same way as this
        // tab.
        this.transactionPanel = new TransactionRevisionPanel(sectionModel.getContext(), moduleKeySupplier);
    }

    @Override
    protected void initDPSection(DPSection dpSection)
    {
        this.refreshButton.addActionListener(actionEvent -> reloadContainer());

        this.transactionsLink.addActionListener(actionEvent ->
        {
            ModuleKey moduleKey = this.moduleKeySupplier.get();
            if (null != moduleKey)
            {
                TransactionHistoryDialog.show(this.sectionModel.getContext(), moduleKey);
            }
        });
    }

    @Override
    protected void activate()
    {
        // Every activation costs a server call but shows up-to-date reports.
        reloadContainer();
    }

    @Override
    protected void deactivate()
    {
        // nothing to do
    }

    @Override
    protected void initUI()
    {
        InnerFormPanel innerFormPanel = new InnerFormPanel();
        FormLayout formLayout = FormLayout.createDefault(innerFormPanel);

        // The whole form scrolls, because the revision panel's height depends on the loaded
        // reports.
        LNScrollPane scrollPane = LNScrollPane.create(innerFormPanel);

        formLayout.add(0, 0, this.refreshButton);

        int transactionRow = 1;
        // The panel fills a single column starting below the refresh button and returns the row
        // after its last one, where the history link is placed.
        transactionRow = this.transactionPanel.addToLayout(formLayout, transactionRow, 1);

        formLayout.add(0, transactionRow, this.transactionsLink);
        formLayout.setVerticalGapBefore(transactionRow, FormGap.GAP_BETWEEN_ROWS);

        getContentPanelLayout().add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
        getContentPanelLayout().addColumnToFillIfSpaceAvailable(0);
        getContentPanelLayout().addRowToFillIfSpaceAvailable(0);
    }

    @Override
    public void setUsable(boolean usable)
    {
        super.setUsable(usable);
        this.refreshButton.setEnabled(!usable);
        this.transactionsLink.setUsable(!usable);
    }

    private void reloadContainer()
    {
        try
        {
            ModuleKey moduleKey = this.moduleKeySupplier.get();
            // Without a module key, the reload is skipped silently and the previously shown
            // reports remain.
            if (null != moduleKey)
            {
                IMDBContainer imdbContainer =
                        ServletAccess.get(IMDBPanelPlainServlet.class).executeGetIMDBContainer(moduleKey);
                this.transactionPanel.loadReports(imdbContainer);
            }
        }
        catch (ServerAccessException e)
        {
            // On a server error the panel keeps its earlier reports, and only the error message is
            // shown.
            ServerAccessUIUtil.showErrorMessage(this.sectionModel.getContext(), e);
        }
    }
}
