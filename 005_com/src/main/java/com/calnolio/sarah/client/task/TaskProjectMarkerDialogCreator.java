/*
 * Builds and shows an OK/Cancel dialog for editing one task project marker. A marker covers a date
 * or date range and has one background picked from a two-column sheet, optional left and right
 * frames, and a comment. Each showDialog call creates a fresh instance, fills the widgets, builds
 * the form and the sheet, and wraps the form in a dialog titled by initContent. After show
 * returns, it reads the widgets back into a Result. The sheet rows follow the order of
 * markerOptions, and MarkerFormula holds the single selected background type, so both must be set
 * up before the sheet is built or read.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.DayRangeField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.DayField;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.Row;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.point.Date;
import ln.base_util.StringUtil;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog to maintain a marker.
 */
public final class TaskProjectMarkerDialogCreator {
    /**
     * Value meaning that no background option is selected; it is not one of the sheet rows.
     */
    private static final byte BACKGROUND_NONE = 0;
    /**
     * The only type whose display name is set in this class; the other types take theirs from
     * AbstractTaskMarkerContainer.
     */
    private static final byte BACKGROUND_HOLIDAY = 1;
    private static final byte BACKGROUND_TYPE_2 = 2;
    private static final byte BACKGROUND_TYPE_3 = 3;
    private static final byte BACKGROUND_TYPE_4 = 4;
    private static final byte BACKGROUND_TYPE_5 = 5;
    private static final byte BACKGROUND_TYPE_6 = 6;
    private static final byte BACKGROUND_TYPE_7 = 7;

    private final LNLabel infoLabel = LNLabel.createEmptyText();
    private final DayRangeField dayRangeField = new DayRangeField();
    private final DayField dayField = new DayField();
    private final LNHyperlink todayLink = new LNHyperlink(UIText.DE("Heute"));
    private final Sheet sheet = new Sheet();
    private final SheetTable sheetTable = new SheetTable(sheet);
    /**
     * One entry per sheet row, in row order; initContent adds the seven types 1 through 7.
     */
    private final List<MarkerOption> markerOptions = new ArrayList<MarkerOption>(7);
    private final LNCheckBox frameLeftCheckBox = new LNCheckBox(UIText.DE("Rahmen links"));
    private final LNCheckBox frameRightCheckBox = new LNCheckBox(UIText.DE("Rahmen rechts"));
    private final LNTextArea commentArea = new LNTextArea();

    /**
     * Set by initContent to the singular or plural title and read by createDialog, so initContent
     * must run before the dialog is created.
     */
    private Data dialogTitle;
    private final FormPanel formPanel = new FormPanel(true);
    /**
     * Created in buildSheet; it holds the currently checked background type and is read by
     * getSelectedBackground.
     */
    private MarkerFormula markerFormula;

    private ActionListener todayListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Sets both the single-day field and the range field to today regardless of which one
            // is visible, so getSelectedInterval returns today in either mode.
            if (e.getSource() == todayLink) {
                final Date today = Date.today();
                dayField.setDayValue(today);
                dayRangeField.setDayRange(DateInterval.valueOf(today));
            }
        }
    };

    /**
     * Shows the dialog to maintain a marker.
     *
     * @param parent           parent component
     * @param uiContext        parent UI context
     * @param interval         interval to show and allow maintaining the marker for
     * @param backGroundType   initial background type
     * @param frameLeft        whether a left frame is set
     * @param frameRight       whether a right frame is set
     * @param commentText      comment text
     * @return result including whether the dialog was canceled, the background type, whether frames are set,
     *         the comment text and the selected interval.
     */
    public static Result showDialog(XComponent parent, UIContext uiContext, @NotNull DateInterval interval,
            byte backGroundType, boolean frameLeft, boolean frameRight, String commentText) {
        // A new instance per call keeps one dialog's widgets and option list separate from
        // another's.
        final TaskProjectMarkerDialogCreator instance = new TaskProjectMarkerDialogCreator();
        instance.initDialog(interval, backGroundType, frameLeft, frameRight, commentText);
        final XOKCancelDialog dialog = createDialog(uiContext, parent, instance);
        dialog.show();
        // The widget values are read whether or not the dialog was canceled; the canceled flag
        // travels in the Result for the caller to check.
        return new Result(dialog.isCanceled(), instance.getSelectedBackground(),
                instance.isFrameLeft(), instance.isFrameRight(), instance.getDescription(), instance.getSelectedInterval());
    }

    /**
     * Shows the dialog to maintain a marker.
     *
     * @param parent           parent component
     * @param uiContext        parent UI context
     * @param interval         interval to show and allow maintaining the marker for
     * @return result including whether the dialog was canceled, the background type, whether frames are set,
     *         the comment text and the selected interval.
     */
    public static Result showDialog(XComponent parent, UIContext uiContext, DateInterval interval) {
        // Unlike the other overload, this one skips initDialog. The frame check boxes and the
        // comment area therefore keep their initial widget state, and the background starts at
        // BACKGROUND_NONE.
        TaskProjectMarkerDialogCreator instance = new TaskProjectMarkerDialogCreator();
        instance.initContent(interval, BACKGROUND_NONE);
        final XOKCancelDialog dialog = createDialog(uiContext, parent, instance);
        dialog.show();
        return new Result(dialog.isCanceled(), instance.getSelectedBackground(),
                instance.isFrameLeft(), instance.isFrameRight(), instance.getDescription(), instance.getSelectedInterval());
    }

    /**
     * Returns the type of the option selected in the sheet formula. With none selected, the result is
     * BACKGROUND_NONE.
     */
    private byte getSelectedBackground() {
        // Returns the formula's selected type only if it matches one of the options. For example,
        // a selected type of 3 returns 3, while 9 or 0 falls through to BACKGROUND_NONE.
        for (MarkerOption markerOption : markerOptions) {
            if (markerOption.getType() == markerFormula.selectedType) {
                return markerOption.getType();
            }
        }
        return BACKGROUND_NONE;
    }

    private boolean isFrameLeft() {
        return frameLeftCheckBox.isSelected();
    }

    private boolean isFrameRight() {
        return frameRightCheckBox.isSelected();
    }

    /**
     * Returns the description of the marker.
     *
     * @return marker description
     */
    public String getDescription() {
        return StringUtil.trimAndRemoveLastEmptyLines(commentArea.getText());
    }

    @NotNull
    private DateInterval getSelectedInterval() {
        // The visible field reflects the mode chosen in initContent. In single-day mode the day
        // field's date becomes a one-day interval; otherwise the range field's interval is
        // returned.
        if (dayField.isVisible()) {
            return DateInterval.valueOf(dayField.getDate());
        } else {
            return dayRangeField.getDayRange();
        }
    }

    private void initDialog(@NotNull DateInterval interval, byte backGroundType,
            boolean frameLeft, boolean frameRight, String commentText) {
        // Sets the frame and comment widgets before initContent lays out the form and builds the
        // sheet.
        frameLeftCheckBox.setSelected(frameLeft);
        frameRightCheckBox.setSelected(frameRight);
        commentArea.setText(commentText);
        initContent(interval, backGroundType);
    }

    private void initContent(@NotNull DateInterval interval, byte backGroundType) {
        final Days times = (Days) interval.toPeriod();
        // A period longer than one day selects range mode with the plural title and hides the
        // single-day field. Otherwise single-day mode uses the interval start and hides the range
        // field. Example: an interval spanning three days shows the range field.
        if (times.getPeriodLength() > 1) {
            dialogTitle = UIText.DE("Markierungen einfügen");
            infoLabel.setText(UIText.DE("Zeitraum:"));
            dayRangeField.setDayRange(interval);
            dayField.setVisible(false);
        } else {
            dialogTitle = UIText.DE("Markierung einfügen");
            infoLabel.setText(UIText.DE("Datum:"));
            dayField.setDayValue(interval.getStart());
            dayRangeField.setVisible(false);
        }
        // Runs once per instance, from showDialog or from initDialog.
        todayLink.addActionListener(todayListener);
        // The options are added in the fixed order 1 to 7, which becomes the row order of the
        // sheet.
        markerOptions.add(new MarkerOption(BACKGROUND_HOLIDAY));
        markerOptions.add(new MarkerOption(BACKGROUND_TYPE_2));
        markerOptions.add(new MarkerOption(BACKGROUND_TYPE_3));
        markerOptions.add(new MarkerOption(BACKGROUND_TYPE_4));
        markerOptions.add(new MarkerOption(BACKGROUND_TYPE_5));
        markerOptions.add(new MarkerOption(BACKGROUND_TYPE_6));
        markerOptions.add(new MarkerOption(BACKGROUND_TYPE_7));
        // Layout comes first, then the sheet. The sheet needs markerOptions filled and creates
        // markerFormula with the initial type.
        buildLayout();
        buildSheet(backGroundType);
    }

    /**
     * The form is a grid with labels in column 0 and content in column 1. Rows 0 to 3 hold the
     * time, the background sheet, the frame options and the comment. The comment area takes any
     * spare width and height.
     */
    private void buildLayout() {
        final InnerFormPanel optionPanel = new InnerFormPanel();
        final HorizontalFormFlowLayout optionFlow = HorizontalFormFlowLayout.createForRadioButtons(optionPanel);
        optionFlow.addColumn(frameLeftCheckBox);
        optionFlow.addColumn(frameRightCheckBox);
        final InnerFormPanel timePanel = new InnerFormPanel();
        final HorizontalFormFlowLayout timeFlow = HorizontalFormFlowLayout.createEmbeddedDefault(timePanel);
        timeFlow.addColumn(dayField);
        // Both time fields are placed here, but initContent has already hidden one of them, so
        // only one shows.
        timeFlow.addColumn(dayRangeField);
        timeFlow.addColumn(todayLink);
        formPanel.add(0, 0, infoLabel);
        formPanel.add(1, 0, timePanel);
        formPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Hintergrund:")), FormPanel.NORTHWEST);
        formPanel.add(1, 1, sheetTable, FormPanel.VERTICAL_FILL);
        formPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Rahmen:")), FormPanel.LABEL_WEST);
        formPanel.add(1, 2, optionPanel);
        formPanel.add(0, 3, LNLabel.createCaption(UIText.DE("Kommentar:")), FormPanel.LABEL_WEST);
        formPanel.add(1, 3, commentArea, FormPanel.BOTH_FILL);
        formPanel.addColToFillIfSpaceAvailable(commentArea);
        formPanel.addRowToFillIfSpaceAvailable(commentArea);
    }

    /**
     * Uses the title and form prepared by initContent, with a minimum size of 410 by 350.
     */
    private static XOKCancelDialog createDialog(UIContext uiContext, XComponent parent,
            TaskProjectMarkerDialogCreator instance) {
        return DialogBuilder.forOKCancel(uiContext).owner(parent.getXWindowOrNull()).title(instance.dialogTitle).content(
                instance.formPanel).minimumSize(410, 350).create();
    }

    /**
     * Builds a checkbox column 22 wide and a name column 90 wide, with one row per option in
     * markerOptions order.
     */
    private void buildSheet(byte backgroundType) {
        final Column checkBoxColumn = sheet.addColumn();
        checkBoxColumn.setColumnWidth(22);
        checkBoxColumn.setCellType(new LNTableCellType("checkBoxType"));
        sheet.addColumn().setColumnWidth(90);
        for (MarkerOption markerOption : markerOptions) {
            final Row row = sheet.addRow();
            LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
            // Each row's checkbox cell uses its own option's check box as both editor and
            // renderer.
            format.setCellEditor(markerOption.getCheckBox());
            format.setCellRenderer(markerOption.getCheckBox().getCellRenderer());
            row.getCell(0).setFormat(format);
            final LNCellFormat dataFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            // The name cell takes the option's background, so each row displays the background it
            // stands for.
            dataFormat.setBackground(markerOption.getBackground());
            row.getCell(1).setFormat(dataFormat);
        }
        // The formula supplies the cell values from markerOptions and the selected type; firing
        // the change makes the table show the initial selection.
        markerFormula = new MarkerFormula(backgroundType);
        sheet.setFormula(markerFormula);
        sheet.fireSheetChanged();
    }

    /**
     * Pairs a background type with the check box drawn in its sheet row.
     */
    private static final class MarkerOption {
        private final LNCheckBox checkBox = new LNCheckBox();
        private final byte type;

        private MarkerOption(byte type) {
            this.type = type;
        }

        private byte getType() {
            return type;
        }

        private LNCheckBox getCheckBox() {
            return checkBox;
        }

        private LNCellBackground getBackground() {
            return AbstractTaskMarkerContainer.getBackground(type);
        }

        @NotNull
        private UIText getBackgroundName() {
            // BACKGROUND_HOLIDAY uses a label set here, while every other type gets its name from
            // AbstractTaskMarkerContainer.
            if (type == BACKGROUND_HOLIDAY) {
                return UIText.DE("orange (Feiertag)");
            } else {
                return AbstractTaskMarkerContainer.getBackgroundName(type);
            }
        }
    }

    /**
     * Acts like a radio group: at most one row is checked at a time, and clicking the checked row
     * clears the selection.
     */
    private class MarkerFormula implements CellFormula {
        private byte selectedType;

        MarkerFormula(byte selectedType) {
            this.selectedType = selectedType;
        }

        public Object getValue(Cell cell) {
            // The row index maps straight to markerOptions, because buildSheet added the rows in
            // list order.
            final MarkerOption option = markerOptions.get(cell.getRowIndex());
            if (cell.getColumnIndex() == 0) {
                // Column 0 shows true only in the row whose type equals selectedType; column 1
                // shows the background name.
                return option.getType() == selectedType;
            } else {
                return option.getBackgroundName();
            }
        }

        public boolean setValue(Cell cell, Object objValue) {
            // Edits in the name column are refused. In the checkbox column the new value is
            // ignored, and the row's type is toggled instead.
            if (cell.getColumnIndex() != 0) {
                return false;
            }
            toggle(markerOptions.get(cell.getRowIndex()).getType());
            return true;
        }

        private void toggle(byte type) {
            // Example: with type 2 selected, clicking row type 2 sets BACKGROUND_NONE, while
            // clicking type 5 selects 5 and unchecks row 2.
            if (selectedType == type) {
                selectedType = BACKGROUND_NONE;
            } else {
                selectedType = type;
            }
        }
    }


    /**
     * Carries the dialog outcome. Its fields and getters are package-private, so only code in this
     * package can read them.
     */
    public static class Result extends DialogResult {

        /**
         * Selected background type, which is BACKGROUND_NONE when no row is checked.
         */
        byte marker;
        boolean frameLeft;
        boolean frameRight;
        String description;
        DateInterval interval;

        public Result(
                boolean cancelled,
                byte marker,
                boolean frameLeft,
                boolean frameRight,
                String description,
                DateInterval interval) {

            super(cancelled);
            this.marker = marker;
            this.frameLeft = frameLeft;
            this.frameRight = frameRight;
            this.description = description;
            this.interval = interval;
        }

        byte getMarker() {
            return marker;
        }

        boolean isFrameLeft() {
            return frameLeft;
        }

        boolean isFrameRight() {
            return frameRight;
        }

        String getDescription() {
            return description;
        }

        @NotNull
        DateInterval getInterval() {
            return interval;
        }
    }
}
