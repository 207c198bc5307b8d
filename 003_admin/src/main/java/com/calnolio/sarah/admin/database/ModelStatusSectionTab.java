/*
 * Shows, for one module, its load state, a table of its log files and a table of its revisions,
 * all read in one call to IMDBPanelPlainServlet. initUI lays out the label, the two table viewers
 * and a reload button. refreshStatus fills them when the section initialises and again whenever
 * ReloadAction runs, so the tab shows what was read at the last successful refresh.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.util.UnitNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.container.imdb.IMDBContainer;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.imdb.module.ModuleKey;

/**
 * Debug tab showing the load state of a module database, its log files and its revisions, as the server reports
 * them in the module's {@link IMDBContainer}.
 */
final class ModelStatusSectionTab extends DPSectionTab {

    /**
     * Provides the UI context for error dialogs and for the reload action.
     */
    private final DPSectionModel sectionModel;
    private final ModuleKey moduleKey;
    /**
     * The three widgets are created with the tab and filled in place by each refresh.
     */
    private final LNLabel loadStateLabel = new LNLabel();
    private final SimpleTableReportViewer logFileViewer = new SimpleTableReportViewer();
    private final SimpleTableReportViewer revisionViewer = new SimpleTableReportViewer();

    ModelStatusSectionTab(DPSectionModel sectionModel, ModuleKey moduleKey) {
        super(UIText.DE("Status"), true);
        this.sectionModel = sectionModel;
        this.moduleKey = moduleKey;
    }

    @Override
    protected void initDPSection(DPSection dpSection) {
        // Reads the status once at section setup; switching tabs does not read it again, because
        // activate and deactivate do nothing.
        refreshStatus();
    }

    @Override
    protected void activate() {
        // do nothing
    }

    @Override
    protected void deactivate() {
        // do nothing
    }

    @Override
    protected void initUI() {
        FormPanel formPanel = new FormPanel(getTitle(), true);
        FormLayout formLayout = FormLayout.createDefault(formPanel);
        // Row 0 holds the reload button; the two tables below span both columns and fill their
        // space.
        formLayout.add(0, 0, new ReloadAction().createToolbarButton());
        formLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Lade-Status:")));
        formLayout.add(1, 1, loadStateLabel);
        formLayout.add(0, 2, 2, 1, LNLabel.createCaption(UIText.DE("Protokolldateien:")));
        formLayout.add(0, 3, 2, 1, logFileViewer, FormAlignment.BOTH_FILL);
        formLayout.add(0, 4, 2, 1, LNLabel.createCaption(UIText.DE("Revisionen:")));
        formLayout.add(0, 5, 2, 1, revisionViewer, FormAlignment.BOTH_FILL);

        FormLayout contentPanelLayout = getContentPanelLayout();
        contentPanelLayout.add(0, 0, formPanel, FormAlignment.BOTH_FILL);
        contentPanelLayout.addColumnToFillIfSpaceAvailable(0);
        contentPanelLayout.addRowToFillIfSpaceAvailable(0);
    }

    /**
     * Reads the container of the module; a failure is shown and the tab keeps what it showed.
     */
    private void refreshStatus() {
        IMDBContainer container;
        try {
            container = ServletAccess.get(IMDBPanelPlainServlet.class).executeGetIMDBContainer(moduleKey);
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(sectionModel.getContext(), e);
            return;
        }
        // String.valueOf writes "null" when the container reports no load state.
        loadStateLabel.setText(Text.safeValueOf(String.valueOf(container.getDatabaseLoadState())));

        SimpleTableReport logFiles = new SimpleTableReport();
        logFiles.addLeftColumn(Text.valueOf("Datei"));
        logFiles.addLeftColumn(Text.valueOf("Größe"));
        logFiles.addLeftColumn(Text.valueOf("Geändert"));
        List<String> paths = container.getLogFilePaths();
        List<Long> sizes = container.getLogFileSizes();
        List<Long> times = container.getLogFileTimes();
        // The three lists are read by the same index, so sizes and times must have at least as
        // many entries as paths.
        for (int i = 0; i < paths.size(); i++) {
            SimpleTableReport.Row row = logFiles.addRow();
            row.addValue(paths.get(i));
            // Integer division by 1024 rounds down; for example, 1536 bytes show as 1 KB, and
            // files under 1024 bytes show as 0 KB.
            row.addValue(new UnitNumber(sizes.get(i) / 1024, 0, true, "KB"));
            // The change time is in milliseconds and is shown through Date's default toString
            // format.
            row.addValue(String.valueOf(new Date(times.get(i))));
        }
        logFileViewer.setSimpleTable(logFiles);
        // The revision table is built by the container itself.
        revisionViewer.setSimpleTable(container.createRevisionReport());
    }

    /**
     * Toolbar action that reads the status again.
     */
    private final class ReloadAction extends ClientUserAction {

        private ReloadAction() {
            // Uses the section model's context and the refresh symbol, and is created once in
            // initUI for the toolbar button.
            super(sectionModel.getContext(), UIText.DE("Neu laden"), Symbol.REFRESH_16);
        }

        @Override
        protected void doExecute(ActionEvent event) {
            refreshStatus();
        }
    }
}
