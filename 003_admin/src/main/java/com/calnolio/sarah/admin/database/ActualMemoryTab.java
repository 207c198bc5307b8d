/*
 * Shows the server's actual memory use over time as a table in a detail-panel tab, with a refresh
 * button, a garbage-collection button and a filter check box bound to the section model key
 * imdbShowDayTimeHighOnly. initDPSection binds the check box and creates the buttons before initUI
 * lays them out. activate registers the filter listener and loads the stored usages, and
 * deactivate removes the listener again. Each load path (stored usages, a fresh snapshot, or a
 * snapshot taken right after garbage collection) ends in showMemoryUsages, which builds a new
 * SimpleTableReport and replaces the viewer's table. Server errors are caught per call and shown
 * through ServerAccessUIUtil.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.log.ServerMemoryData;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.UnitNumber;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.table.DelegatingLNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.lisa.widgets.table.SparkLineCellContentFormatter;
import com.calnolio.lisa.widgets.util.SparkLine;
import com.calnolio.lisa.widgets.util.SparkLineFormattedNumberWrapper;
import com.calnolio.lisa.widgets.util.SparkLineModel;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.NotNull;

public class ActualMemoryTab extends DPSectionTab {

    private static final Color blueColor = LookAndFeel.COLOR_FOREGROUND_BLUE;
    /**
     * Divisor for the MB display; long division truncates, so 1,572,864 bytes / 1,048,576 gives 1
     * MB, not 1.5.
     */
    private static final long BYTES_PER_MB = 1024 * 1024;

    /**
     * Cell format for column 3 (see ColumnFormatModel); the static block gives it a spark-line
     * formatter and a renderer with a fixed preferred width, so the percentage is drawn as a bar
     * next to its number.
     */
    private static final LNCellFormat sparkLineCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();

    static {
        sparkLineCellFormat.setCellContentFormatter(new SparkLineCellContentFormatter(true, true));
        sparkLineCellFormat.setCellRenderer(new SparkLineCellRenderer());
    }
    
    /**
     * Set in initDPSection and used for the filter config, for error dialogs and for the action
     * contexts, so the rest of the tab depends on that call having run.
     */
    private DPSectionModel dpSectionModel;
    
    private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();

    private AbstractButton refreshButton;
    private AbstractButton gcButton;

    private final PanelCheckBox dayTimeHighOnlyCheckBox= new PanelCheckBox(UIText.DE("nur Tageshöchstwerte anzeigen"));
    /**
     * Runs on each check box action while the tab is active: the changed filter is first sent to
     * the server, then the table is rebuilt with the new filter.
     */
    private final ActionListener filterChangeListener = e -> {
        saveMemoryViewConfig();
        reloadMemoryUsages();
    };

    public ActualMemoryTab() {
        super(UIText.DE("Tatsächlicher Speicherverbrauch"));
        
        // Wraps the viewer's current format model, so ColumnFormatModel can set alignment per
        // column and hand every other question to the wrapped model.
        reportViewer.setFormatModel(new ColumnFormatModel(reportViewer.getFormatModel()));
    }

    @Override
    protected void initDPSection(DPSection dpSection) {
        dpSectionModel = dpSection.getDPSectionModel();
        
        // Binding the check box to the section model makes toggling change the model value that
        // saveMemoryViewConfig reads and sends to the server.
        dayTimeHighOnlyCheckBox.setModelAndKey(dpSectionModel, "imdbShowDayTimeHighOnly");
        // The buttons are created here because initUI adds them to the layout and setUsable
        // enables them; both rely on this method having run first.
        refreshButton = new RefreshMemoryAction(dpSectionModel.getContext()).createToolbarButton(true);
        gcButton = new GarbageCollectionAction(dpSectionModel.getContext()).createToolbarButton(true);
    }

    @Override
    protected void activate() {
        // Added on activation and removed in deactivate, so repeated activations never register
        // the listener twice.
        dayTimeHighOnlyCheckBox.addActionListener(filterChangeListener);
        // Each activation reloads the stored usages, so the table is rebuilt every time the tab is
        // shown.
        reloadMemoryUsages();
    }

    @Override
    protected void deactivate() {
        dayTimeHighOnlyCheckBox.removeActionListener(filterChangeListener);
    }

    @Override
    protected void initUI() {
        final MultiLineLabel descriptionLabel = new MultiLineLabel(UITextBlock.DE("Diese Übersicht zeigt den " +
                "tatsächlichen Speicherverbrauch des Sample Cube Server im Verhältnis zum maximal "
                + "verfügbaren Arbeitsspeicher sowie zum kalkulatorischen Speicherbedarf der Datenbanken. Der "
                + "Speicherverbrauch wird für die letzten 30 Tage gespeichert.\n" + "I. d. R. ist ein "
                + "Arbeitsspeicherverbrauch des Sample Cube Server bis 90 % unkritisch. Erst wenn der "
                + "Arbeitsspeicherverbrauch regelmäßig und dauerhaft über 90 % liegt, muss der Arbeitsspeicher des "
                + "Sample Cube Server erhöht werden. Weitere Informationen zum Thema Arbeitsspeicher "
                + "finden Sie in der Online-Hilfe."));
        descriptionLabel.setFakePreferredSize(true, false);
        
        final FormLayout layout = getContentPanelLayout();
        // Row 0 holds the description across five columns, row 1 the buttons, caption and check
        // box, and row 2 the table, which takes the remaining height and may shrink to 100.
        layout.add(0, 0, 5, 1, descriptionLabel, FormAlignment.HORIZONTAL_FILL);
        layout.add(0, 1, refreshButton);
        layout.add(1, 1, gcButton);
        layout.add(2, 1, LNLabel.createCaption(UIText.DE("Filter:")));
        layout.add(3, 1, dayTimeHighOnlyCheckBox);
        layout.add(0, 2, 4, 1, reportViewer, FormAlignment.BOTH_FILL);
        layout.setRowToCrunchIfNecessary(reportViewer, 100);
        layout.addRowToFillIfSpaceAvailable(reportViewer);
        layout.addColumnToFillIfSpaceAvailable(dayTimeHighOnlyCheckBox);
        layout.setColumnToCrunchIfNecessary(dayTimeHighOnlyCheckBox, 20);
    }
    
    @Override
    public void setUsable(boolean newValue) {
        super.setUsable(newValue);
        
        dayTimeHighOnlyCheckBox.setUsable(!newValue);
        refreshButton.setEnabled(!newValue);
        gcButton.setEnabled(!newValue);
    }

    /**
     * Sends only when the section model reports a change, and sends imdbFilterViewType and
     * imdbShowDayTimeHighOnly together. The change flag is cleared after the call even when it
     * failed, once the error has been shown.
     */
    private void saveMemoryViewConfig() {
        if (dpSectionModel.propHasChanged().isTrue()) {
            final String canonicalName = (String)dpSectionModel.get("imdbFilterViewType");
            final boolean showDayTimeHighOnly = (Boolean)dpSectionModel.get("imdbShowDayTimeHighOnly");            
            try {
                ServletAccess.get(IMDBPanelPlainServlet.class).executeUpdateIMDBMemoryViewConfig(showDayTimeHighOnly, canonicalName);
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(dpSectionModel.getContext(), e);
            }
            dpSectionModel.propHasChanged().set(false);
        }
    }

    /**
     * Loads the stored history via executeGetMemoryUsages, whereas loadMemorySnapshot asks the
     * server for a current snapshot.
     */
    private void reloadMemoryUsages() {
        try {            
            final List<ServerMemoryData> memoryUsages = ServletAccess.get(IMDBPanelPlainServlet.class)
                    .executeGetMemoryUsages();
            
            showMemoryUsages(memoryUsages);
        } catch (ServerAccessException exception) {
            ServerAccessUIUtil.showErrorMessage(dpSectionModel.getContext(), exception);
        }
    }
    
    /**
     * Builds five columns whose order matches ColumnFormatModel's indices: 0 time, 1 available MB,
     * 2 used MB, 3 percentage with spark line, 4 calculated size of the loaded IMDB modules. Each
     * column has two header rows, and Text.NIL leaves the upper cell empty.
     */
    private void showMemoryUsages(List<ServerMemoryData> memoryUsages) {
        final SimpleTableReport report = new SimpleTableReport();
        report.addColumn((byte) 2, new Data[] { Text.NIL, UIText.DE("Zeitpunkt") }, false);
        report.addColumn((byte) 3, new Data[] { UIText.DE("Speicherverbrauch in MB"),
                UIText.DE("verfügbar") }, new int[] { 3, 1 }, false);
        report.addColumn((byte) 3, new Data[] { Text.NIL, UIText.DE("Verbrauch") },
                false);
        report.addColumn((byte) 1, new Data[] { Text.NIL, UIText.GLOBAL("%") }, false);
        final UIText usedInLoadedModules = UIText.DE("Kalkulatorischer Speicherverbrauch der geladenen IMDB-Module in MB");
        // The long caption is split across the two header rows: the first SplitDisplayText shows
        // the part before the break and the second shows the rest.
        report.addColumn((byte) 2, new Data[] { new SplitDisplayText(usedInLoadedModules, true), new SplitDisplayText(usedInLoadedModules, false) }, false);
        
        fillReport(memoryUsages, report);
        
        reportViewer.setSimpleTable(report);
    }

    private void fillReport(List<ServerMemoryData> memoryUsages, final SimpleTableReport report) {
        // Without the filter, every sample becomes one row, in the order the server sent them.
        if (!dayTimeHighOnlyCheckBox.isSelected()) {
            for (ServerMemoryData memory : memoryUsages) {
                final long maxMemory = memory.getMaxMemory();
                final long usedMemory = memory.getUsedMemory();
                DateTime time = UTC.valueOf(memory.getTime()).toLocalDateTime();
                                
                addMemoryRow(report, usedMemory, maxMemory, memory.getLoadedDBSizeInBytes(), time);
            }
        } else {
            // Filtered mode keeps one peak row per day; -1 means no sample has been seen for the
            // current day yet, so the first sample of each day always replaces it.
            long maxMemoryForDay = -1;
            long usedMemoryForDay = -1;
            long loadedDbSizeInBytesForDay = -1;
            DateTime maxTimeForDay = null;
            DateTime lastTime = null;

            for (ServerMemoryData memory : memoryUsages) {
                final long maxMemory = memory.getMaxMemory();
                final long usedMemory = memory.getUsedMemory();
                DateTime time = UTC.valueOf(memory.getTime()).toLocalDateTime();

                // Samples are grouped by consecutive local date, so the input must be ordered by
                // time. When the date changes, the previous day's peak row is emitted and the
                // accumulators reset. Example: day 1 at 10:00 with 500 MB, day 1 at 14:00 with 700
                // MB and day 2 at 09:00 with 400 MB yield two rows, day 1 14:00/700 and day 2
                // 09:00/400.
                if (lastTime != null && !time.getDate().equals(lastTime.getDate())) {
                    addMemoryRow(report, usedMemoryForDay, maxMemoryForDay, loadedDbSizeInBytesForDay, maxTimeForDay);
                    maxMemoryForDay = -1;
                    usedMemoryForDay = -1;
                    loadedDbSizeInBytesForDay = -1;
                    maxTimeForDay = null;
                }
                lastTime = time;

                // Strict greater-than keeps the earlier sample on a tie. Max memory, module size
                // and time all come from the same peak sample, so the row stays consistent.
                if (usedMemory > usedMemoryForDay) {
                    usedMemoryForDay = usedMemory;
                    maxMemoryForDay = maxMemory;
                    loadedDbSizeInBytesForDay = memory.getLoadedDBSizeInBytes();
                    maxTimeForDay = time;
                }
            }
            // Emits the last day, which has no following date change to trigger it; an empty list
            // leaves lastTime null and adds no rows.
            if (lastTime != null) {
                addMemoryRow(report, usedMemoryForDay, maxMemoryForDay, loadedDbSizeInBytesForDay, maxTimeForDay);
            }
        }
    }

    /**
     * Adds the values in column order. pct is the plain fraction used/max: 3,221,225,472 of
     * 4,294,967,296 bytes gives 0.75, which is shown as 75 % and passed unscaled to the spark-line
     * model. Byte values are integer-divided to whole MB.
     */
    private void addMemoryRow(SimpleTableReport report, long usedMemory, long maxMemory, long loadedDbSizeInBytes, DateTime time) {
        SimpleTableReport.Row row = report.addRow();
        row.addValue(time);
        final double pct = (double)usedMemory / (double)maxMemory;
        row.addValue(new FormattedNumber(maxMemory / BYTES_PER_MB, 0, true)); // Anzeige in MB
        row.addValue(new FormattedNumber(usedMemory / BYTES_PER_MB, 0, true)); // Anzeige in MB
        row.addValue(new SparkLineFormattedNumberWrapper(new UnitNumber(pct * 100, 0, true, "%"), new PercentageSparkLineModel(pct))); // prozentuale Benutzung
        if (loadedDbSizeInBytes == maxMemory / 2) { // genau die 50-%-Grenze: nicht angeben
            row.addValue("n/a");
        } else if (loadedDbSizeInBytes >= 0) {
            row.addValue(new FormattedNumber(loadedDbSizeInBytes / BYTES_PER_MB, 0, true)); // Anzeige in MB
        } else {
            row.addValue("n/a"); // negativer Wert: nicht angeben
        }
    }
    
    /**
     * Used by the refresh button; it fetches a snapshot via executeGetMemorySnapshot and shows it
     * through the same table path as the stored usages.
     */
    private void loadMemorySnapshot() {
        try {
            final List<ServerMemoryData> memoryUsages = ServletAccess.get(IMDBPanelPlainServlet.class)
                    .executeGetMemorySnapshot();

            showMemoryUsages(memoryUsages);
        } catch (ServerAccessException exception) {
            ServerAccessUIUtil.showErrorMessage(dpSectionModel.getContext(), exception);
        }
    }
    
    /**
     * Spark-line model for a single percentage bar. It has no distribution, so
     * getDistributionCount returns 0 and the per-index getters throw. The value is the fraction
     * passed in by addMemoryRow, drawn in the look-and-feel blue.
     */
    private static class PercentageSparkLineModel implements SparkLineModel {

        private final double percentage;

        private PercentageSparkLineModel(double percentage) {
            super();
            this.percentage = percentage;
        }

        @Override
        public SparkLineType getSparkLineType() {
            return SparkLineType.Percentage_Bar;
        }

        @Override
        public SparkLineAlignment getSparkLineAlignment() {
            return SparkLineAlignment.VALUE_SPARKLINE;
        }

        @Override
        public int getDistributionCount() {
            return 0;
        }

        @Override
        public double getDistributionValueAt(int index) {
            throw new UnsupportedOperationException("No distribution!");
        }

        @Override
        public Color getDistributionColor(int index) {
            throw new UnsupportedOperationException("No distribution!");
        }

        @Override
        public double getPercentage() {
            return percentage;
        }

        @Override
        public Color getPercentageColor() {
            return blueColor;
        }

    }
    
    /**
     * Column indices follow the order set in showMemoryUsages, and indices outside 0 to 4 fall
     * back to the wrapped model. Because the resize index is the column's own index, resizing a
     * column affects only that column.
     */
    private class ColumnFormatModel extends DelegatingLNTableFormatModel {

        private ColumnFormatModel(LNTableFormatModel delegate) {
            super(delegate);
        }

        @Override
        public int getResizeColumnIndex(int visibleColumnIndex) {
            return visibleColumnIndex;
        }

        @Override
        public LNCellFormat getColumnCellFormat(int columnIndex, boolean visibleColumnIndex) {
            if (columnIndex == 0) {
                // center date
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER;
            } else if (columnIndex == 1 || columnIndex == 2) {
                // right-align memory numbers
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT;
            } else if (columnIndex == 4) {
                // center database memory value
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER;
            } else if (columnIndex == 3) {
                // show sparkline for pct value
                return ActualMemoryTab.sparkLineCellFormat;
            } else {
                return super.getColumnCellFormat(columnIndex, visibleColumnIndex);
            }
        }

    }
    
    /**
     * Returns the same preferred width for every value, so column 3 keeps one width across all
     * rows.
     */
    private static final class SparkLineCellRenderer extends LNCellRenderer {
        @Override
        public int getPrefWidth(LNCellFormat textFormat, int row, int column, int level, FontMetrics metrics,
                @NotNull Symbol symbol, Object objectToFormat) {
            // return a prefWidth which contains some distance left and right
            return 43 + SparkLine.getWidth(0, true);
        }
    }

    /**
     * Records a new snapshot instead of re-reading the stored usages.
     */
    private class RefreshMemoryAction extends ClientUserAction {

        private RefreshMemoryAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Aktualisieren"), Symbol.REFRESH_16);
            setTooltip(UIText.DE("Speicherverbrauch jetzt aufzeichnen"));
            setDisplayTextOnButton(true);
        }

        @Override
        protected void doExecute(ActionEvent e) {
            loadMemorySnapshot();
        }

    }

    /**
     * Asks for confirmation first, because the server is blocked while the collection runs.
     */
    private final class GarbageCollectionAction extends ClientUserAction {

        private GarbageCollectionAction(UIContext uiContext) {
            super(uiContext, UIText.DE("GC"));
            setTooltip(UIText.DE("Garbage Collection starten"));
        }

        @Override
        protected void doExecute(ActionEvent e) {
            if (LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), Text.NIL,
                    UIText.DE("Je nach Größe des Arbeitsspeicher kann die Garbage Collection mehrere Minuten in "
                            + "Anspruch nehmen. Während dieser Zeit ist der Server vollständig blockiert. Sind Sie "
                            + "sicher, dass Sie die Garbage Collection wirklich starten wollen?"))) {
                try {
                    // Both server calls run in one lambda under the please-wait dialog: collection
                    // first, then a snapshot, so the table shows memory after the collection. If
                    // either call fails, the error dialog is shown and the table is left
                    // unchanged.
                    final ServerAccessCall<List<ServerMemoryData>> serverCall =
                            () -> {
                                ServletAccess.get(IMDBPanelPlainServlet.class).executeGarbageCollection();
                                return ServletAccess.get(IMDBPanelPlainServlet.class).executeGetMemorySnapshot();
                            };
                    
                    final List<ServerMemoryData> memoryUsages = ServerAccessUIUtil
                            .executeServerAccessLambdaDisplayingPleaseWaitDialog(
                                    getUIContext(), UIText.DE("Garbage Collection wird durchgeführt"),
                                    serverCall);

                    showMemoryUsages(memoryUsages);
                } catch (ServerAccessException exception) {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), exception); 
                }
            }
        }
        
    }
    
    /**
     * Display-only data value that renders one half of a UI text, used for the two header rows of
     * column 4; its data type cannot encode or decode.
     */
    private static final class SplitDisplayText extends AbstractUnsortableData<SplitDisplayText> {
        
        /**
         * NIL instance, handed to the data type as its empty value.
         */
        private static final SplitDisplayText emptyInstance = new SplitDisplayText();
        private static final SplitDisplayTextType dataType = new SplitDisplayTextType();

        private final UIText uiText;
        private final boolean firstHalf;

        private SplitDisplayText(@NotNull UIText uiText, boolean firstHalf) {
            super();
            this.firstHalf = firstHalf;
            this.uiText = uiText;
        }

        private SplitDisplayText() {
            super(NIL_INSTANCE);
            this.uiText = UIText.NIL;
            this.firstHalf = false;
        }

        @Override
        protected boolean equalsNotNIL(SplitDisplayText o) {
            return this.uiText.equals(o.uiText) && this.firstHalf == o.firstHalf;
        }

        @Override
        protected int hashCodeNotNIL() {
            // Uses only the text, so both halves of one text share a hash code; equality still
            // tells them apart through firstHalf.
            return uiText.hashCode();
        }

        @Override
        public DataType<SplitDisplayText> getDataType() {
            return dataType;
        }

        @Override
        protected Text formatNotNIL(DataFormatContext dfc) {
            // Splitting starts at the middle of the text and moves right to the first whitespace;
            // the first half ends before it and the second half starts with it. For "ab cd ef"
            // (length 8), i starts at 4 and stops at the space at 5, giving "ab cd" and " ef". If
            // there is no whitespace after the middle, the first half is the whole text and the
            // second is NIL.
            final String uiTextAsString = DisplayDataFormatContextManager.toDisplayString(uiText);
            int i = uiTextAsString.length() / 2;
            while(i < uiTextAsString.length() && !Character.isWhitespace(uiTextAsString.charAt(i))) {
                i++;
            }
            
            return firstHalf ? Text.safeValueOf(uiTextAsString.substring(0, i)) : i < uiTextAsString.length() ? Text.safeValueOf(uiTextAsString.substring(i)) : Text.NIL;
        }

        private static class SplitDisplayTextType extends AbstractDataType<SplitDisplayText> {
            private SplitDisplayTextType() {
                super(-9999, emptyInstance, ParameterCategory.NONE);
            }
            
            @Override
            protected String encodeNotNIL(SplitDisplayText dataValue) {
                throw new UnsupportedOperationException();
            }

            @Override
            protected SplitDisplayText decodeNotNIL(String encoded) {
                throw new UnsupportedOperationException();
            }

            @Override
            public UIName getUIName() {
                return UIName.NIL;
            }
        }
    }

}
