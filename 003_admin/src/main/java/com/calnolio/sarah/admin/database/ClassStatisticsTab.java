/*
 * Shows per-class statistics for one module in a left-hand table and, for the class selected
 * there, its occurrence entries with their counts in a right-hand table. Pressing the refresh
 * button fetches a map of ClassStatisticContainer objects from the server behind a please-wait
 * dialog, stores it in classStatistics and rebuilds the class table from it. A selection change in
 * the class table reads the class name from column 0 and looks it up in that same map to build the
 * occurrence table. Until a load has succeeded, the right-hand table stays empty. Both tables
 * start with the empty report when the section is set up.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.UnitNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNAction;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.container.imdb.ClassStatisticContainer;

import java.awt.event.ActionEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.imdb.module.ModuleKey;

import org.jetbrains.annotations.Nullable;

final class ClassStatisticsTab extends DPSectionTab {

    /**
     * Toolbar button whose action is the only caller of loadClassStatistics, so it is the only way
     * classStatistics gets filled.
     */
    private final LNButton refreshButton = LNButton.createToolbarButton(Symbol.REFRESH_16, new LNAction() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            loadClassStatistics();
        }
    });
    private final DPSectionModel sectionModel;
    private final SimpleTableReportViewer classTableViewer = new SimpleTableReportViewer();
    private final SimpleTableReportViewer occurrenceTableViewer = new SimpleTableReportViewer();
    private final ModuleKey moduleKey;
    /**
     * Null until the first successful load, then replaced as a whole on each load. Lookups use the
     * class name shown in column 0, so each key must equal the getClassName of its container.
     */
    private Map<String, ClassStatisticContainer> classStatistics;
    private final LNTableSelectionListener selectionListener = new LNTableSelectionListener() {
        @Override
        public void selectionWillChange(LNTableSelectionEvent lnTableSelectionEvent) throws SelectionVetoException {
            // do nothing
        }

        @Override
        public void selectionChanged(@Nullable LNTableSelectionEvent lnTableSelectionEvent) {
            // Selection events can arrive while the table still holds the empty report, so the
            // lookup is skipped while no statistics have been loaded.
            if (classStatistics != null) {
                int rowByToken = classTableViewer.getFocusedCell().getRow();
                // Column 0 holds the class name because fillClassTable adds that value first in
                // every row.
                String selectedClass = (String) classTableViewer.getDataItem(rowByToken, 0);
                showOccurrences(selectedClass);
            }
        }
    };

    ClassStatisticsTab(DPSectionModel sectionModel, ModuleKey moduleKey) {
        super(Text.valueOf("Statistik"), true);
            this.sectionModel = sectionModel;
        this.moduleKey = moduleKey;
        // Registered once here, so the listener lives as long as the tab and reacts to every later
        // table rebuild.
        classTableViewer.addSelectionListener(selectionListener);
    }

    @Override
    public void setUsable(boolean usable) {
        super.setUsable(usable);
        refreshButton.setUsable(!usable);
    }

    @Override
    protected void initDPSection(DPSection dpSection) {
        // The class table is not loaded on activation, only by an explicit refresh, so both
        // viewers need a valid empty report first.
        classTableViewer.setSimpleTable(SimpleTableReport.EMPTY);
        occurrenceTableViewer.setSimpleTable(SimpleTableReport.EMPTY);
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
        FormPanel formPanel = new FormPanel(Text.valueOf("Klassen"), true);
        formPanel.add(0, 0, refreshButton);

        // The left form puts the refresh button above the class table and is wrapped in a scroll
        // pane; the right form holds only the occurrence table.
        formPanel.add(0, 1, classTableViewer, FormAlignment.BOTH_FILL);
        LNScrollPane pane = LNScrollPane.create(formPanel);
        pane.setViewportBorder(null);

        FormPanel rightPanel = new FormPanel(Text.valueOf("Vorkommen"), true);
        rightPanel.add(0, 0, occurrenceTableViewer, FormAlignment.BOTH_FILL);
        LeftRightSplitPane splitPane = new LeftRightSplitPane();
        splitPane.setLeftComponent(pane);
        splitPane.setRightComponent(rightPanel);

        FormLayout contentPanelLayout = getContentPanelLayout();
        contentPanelLayout.add(0, 0, splitPane, FormAlignment.BOTH_FILL);
        // Column 0 and row 0 take all free space, so the split pane fills the whole tab.
        contentPanelLayout.addColumnToFillIfSpaceAvailable(0);
        contentPanelLayout.addRowToFillIfSpaceAvailable(0);
    }

    /**
     * The helper returns the server result directly after the please-wait dialog closes. On a
     * ServerAccessException only an error is shown, and the previous map and both tables stay as
     * they were.
     */
    private void loadClassStatistics() {
        try {
            ServerAccessCall<Map<String, ClassStatisticContainer>> serverAccessCall =
                () -> ServletAccess.get(IMDBPanelPlainServlet.class).executeGetClassStatistics(moduleKey);
            Data text = Text.valueOf("Die Statistiken werden berechnet...");
            classStatistics = ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(
                sectionModel.getContext(), text, serverAccessCall);
            fillClassTable();
        }
        catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(sectionModel.getContext(), e);
        }
    }

    private void fillClassTable() {
        SimpleTableReport report = new SimpleTableReport();
        report.addLeftColumn(Text.valueOf("Klassenname"));
        report.addLeftColumn(Text.valueOf("Anzahl"));
        report.addLeftColumn(Text.valueOf("Größe"));

        // One row per container, in the map's iteration order.
        for (ClassStatisticContainer container : classStatistics.values()) {
            SimpleTableReport.Row row = report.addRow();
            row.addValue(container.getClassName());
            row.addValue(new FormattedNumber(container.getClassCount(), 0, true));
            // The size is divided by 1024 and labelled KB; for example, 5120 becomes 5 KB.
            row.addValue(new UnitNumber(container.getSize() / 1024, 0, true, "KB"));
        }
        classTableViewer.setSimpleTable(report);
    }

    private void showOccurrences(String className) {
        SimpleTableReport report = new SimpleTableReport();
        report.addLeftColumn(Text.valueOf("Vorkommen in Klasse"));
        report.addLeftColumn(Text.valueOf("Anzahl"));

        // className must be a key of classStatistics. This holds when the name comes from column 0
        // of a table built from this same map.
        for (Map.Entry<String, Integer> entry : classStatistics.get(className).getClassOccurrences().entrySet()) {
            SimpleTableReport.Row row = report.addRow();
            row.addValue(entry.getKey());
            row.addValue(entry.getValue());
        }

        occurrenceTableViewer.setSimpleTable(report);
    }
}
