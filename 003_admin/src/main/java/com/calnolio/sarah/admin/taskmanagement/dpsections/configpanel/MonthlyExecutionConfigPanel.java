/*
 * Form panel that edits a monthly job schedule: run times, which months (every month or a chosen
 * list), days of the month, a start date and an optional end date, all bound to the shared section
 * model. Each list editor reads its rows from the model only while the trigger is MONTHLY, and
 * shows an empty list otherwise. One listener keeps two widgets in step with their controls: the
 * month list is visible only while the month-choice radio button is selected, and the end-date
 * field only while its checkbox is ticked.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.TimeOfDayField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.MonthOfYear;
import ln.base_data.time.point.TimeOfDay;

public class MonthlyExecutionConfigPanel extends InnerFormPanel {

    private final PanelCheckBox endDateCheckBox =
            new PanelCheckBox((Data) UIText.DE("Enddatum"));
    private final PanelDayField startDateField = new PanelDayField();
    private final PanelDayField endDateField = new PanelDayField();

    private final LNRadioButton monthsRadioButton =
            new LNRadioButton((Data) UIText.DE("Monate auswählen"));
    private final LNRadioButton everyMonthRadioButton =
            new LNRadioButton((Data) UIText.DE("jeden Monat"));
    /**
     * Created without a model; initUI gives it a MonthListEditorModel.
     */
    private ListEditor monthsEditor = new ListEditor();

    private final DOMDPSectionModel sectionModel;
    private final FormLayout.ColumnWidthController columnWidthController;

    public MonthlyExecutionConfigPanel(DOMDPSectionModel sectionModel, FormLayout.ColumnWidthController columnWidthController) {
        this.sectionModel = sectionModel;
        this.columnWidthController = columnWidthController;
        // initUI reads sectionModel and columnWidthController, so both must be set before it is
        // called.
        initUI();
    }

    public void initUI() {
        final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.setColumnWidthController(0, columnWidthController);

        final LNCellFormat timeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        timeFormat.setCellEditor(new TimeOfDayField(false));
        // Renders TimeOfDay cells as HH_MM text and passes other values to the default formatter.
        timeFormat.setCellContentFormatter(new DefaultLNCellContentFormatter() {
            @Override
            public String toString(Object value) {
                if (value instanceof TimeOfDay) {
                    value = TimeFormats.HH_MM.format((TimeOfDay) value).encode();
                }
                return super.toString(value);
            }
        });

        final SimplePanelModelListEditorModel timesModel =
                new SimplePanelModelListEditorModel(
                    sectionModel, (Data) UIText.DE("Uhrzeit"), timeFormat, new LNTableCellType("Time"),
                    "times", new String[] {"trigger"}) {

            @Override
            public boolean isMasterColumnValueInsertable(Object possibleMasterValue) {
                // A NIL time is never accepted as a new row; other values follow the base rule.
                if (possibleMasterValue == TimeOfDay.NIL) return false;
                return super.isMasterColumnValueInsertable(possibleMasterValue);
            }

            @SuppressWarnings("rawtypes")
            @Override
            protected List getList() {
                // Times are listed only for a MONTHLY trigger, so values stored under "times" for
                // another trigger type do not show up in this editor.
                final Object trigger = sectionModel.get("trigger");
                return trigger == JobExecutionTrigger.MONTHLY
                        ? (List) sectionModel.get("times")
                        : Collections.emptyList();
            }
        };
        final ListEditor timesEditor = new ListEditor(timesModel);
        timesEditor.setMoveAvailable(false);
        layout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Uhrzeit:")), FormAlignment.NORTHWEST);
        layout.add(1, 0, timesEditor);

        // The month chooser is the cell editor of the month list, so each row is picked from the
        // twelve months it offers.
        final MonthSelectionField months = new MonthSelectionField();
        final LNCellFormat monthCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        monthCellFormat.setCellEditor(months);
        // Both radio-button models are bound to the "repeatMonthly" key: every month with TRUE and
        // chosen months with FALSE. The ButtonGroup below lets only one be selected.
        final PanelRadioButtonModel everyMonthButtonModel =
                new PanelRadioButtonModel(sectionModel, "repeatMonthly", Boolean.TRUE);
        everyMonthRadioButton.setModel(everyMonthButtonModel);
        everyMonthRadioButton.addItemListener(visibilityListener);
        final PanelRadioButtonModel monthsButtonModel =
                new PanelRadioButtonModel(sectionModel, "repeatMonthly", Boolean.FALSE);
        monthsRadioButton.setModel(monthsButtonModel);
        monthsRadioButton.addItemListener(visibilityListener);
        final ButtonGroup monthRepeatButtonGroup = new ButtonGroup();
        monthRepeatButtonGroup.add(everyMonthRadioButton);
        monthRepeatButtonGroup.add(monthsRadioButton);
        final MonthListEditorModel monthListEditorModel =
                new MonthListEditorModel(sectionModel, monthCellFormat);
        monthsEditor.setModel(monthListEditorModel);
        monthsEditor.setMoveAvailable(false);
        // The listener reacts only to later changes, so the month list's starting visibility is
        // taken from the radio button here.
        monthsEditor.setVisible(monthsRadioButton.isSelected());
        layout.add(0, 1, LNLabel.createCaption((Data) UIText.DE("Monate:")), FormAlignment.NORTHWEST);
        layout.add(1, 1, everyMonthRadioButton);
        layout.add(1, 2, monthsRadioButton);
        layout.setVerticalGapBefore(monthsRadioButton, FormGap.MINOR_GAP);
        layout.add(1, 3, monthsEditor);

        final LNCellFormat dayCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        // Day cells are edited with a number field bounded to 1..31.
        dayCellFormat.setCellEditor(new FormattedNumberField(1.0, 31.0));
        // The model stores days as Integers under "days", while the cell editor works with
        // FormattedNumber, so the overrides below convert in both directions.
        final SimplePanelModelListEditorModel dayListEditorModel =
                new SimplePanelModelListEditorModel(sectionModel, (Data) UIText.DE("Tag"), dayCellFormat,
                        new LNTableCellType("Day"), "days", new String[] { "trigger" }) {

            @SuppressWarnings("rawtypes")
            @Override
            protected List getList() {
                final Object trigger = sectionModel.get("trigger");
                return trigger == JobExecutionTrigger.MONTHLY
                        ? (List) sectionModel.get("days")
                        : Collections.emptyList();
            }

            @Override
            public void insertRow(int row, Object initValue) {
                // Duplicate days are dropped: with days [1, 15], inserting 15 does nothing, while
                // inserting 20 adds it at the given row.
                final int initDay = ((FormattedNumber) initValue).intValue();
                @SuppressWarnings("unchecked") final List<Integer> days = getList();
                if (!days.contains(initDay)) {
                    super.insertRow(row, initDay);
                }
            }

            @Override
            public Object getValue(int row, int column) {
                // Each stored Integer is unboxed and wrapped in a FormattedNumber for display and
                // editing.
                final int day = (Integer) super.getValue(row, column);
                return new FormattedNumber((long) day, 0, false);
            }

            @Override
            public void setValue(int row, int column, Object value) {
                // A null edit is stored as 0; otherwise the FormattedNumber is turned into its int
                // value before it reaches the model.
                final int day = value != null ? ((FormattedNumber) value).intValue() : 0;
                super.setValue(row, column, day);
            }
        };
        final ListEditor daysEditor = new ListEditor(dayListEditorModel);
        daysEditor.setMoveAvailable(false);
        layout.add(0, 4, LNLabel.createCaption((Data) UIText.DE("Tage:")), FormAlignment.NORTHWEST);
        layout.add(1, 4, daysEditor);

        startDateField.setModelAndKey(sectionModel, "startDate");
        layout.add(0, 5, LNLabel.createCaption((Data) UIText.DE("Startdatum:")));
        layout.add(1, 5, startDateField);

        endDateCheckBox.setModelAndKey(sectionModel, "useEndDay");
        endDateCheckBox.addItemListener(visibilityListener);
        endDateField.setModelAndKey(sectionModel, "endDate");
        endDateField.setVisible(endDateCheckBox.isSelected());
        layout.add(0, 6, endDateCheckBox);
        layout.add(1, 6, endDateField);

        // The time list is the row that takes extra height, and the one allowed to shrink when
        // space runs short.
        layout.setRowToCrunchIfNecessary(timesEditor, 50);
        layout.addRowToFillIfSpaceAvailable(timesEditor);
    }

    @Override
    public void uiScaleContextChanged(UIScaleContext context) {
        super.uiScaleContextChanged(context);
        // After a rescale the checkbox is kept at least as tall as the end-date field, so row 6
        // stays aligned.
        endDateCheckBox.setMinimumHeightLike(endDateField);
    }

    private ItemListener visibilityListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // One listener serves three controls, so it checks the event source: the checkbox
            // toggles the end-date field, and either radio button updates the month list.
            if (e.getSource() == endDateCheckBox) {
                endDateField.setVisible(endDateCheckBox.isSelected());
            }
            else if (e.getSource() == monthsRadioButton || e.getSource() == everyMonthRadioButton) {
                // Either radio button can fire the event, since selecting one in the group
                // deselects the other.
                monthsEditor.setVisible(monthsRadioButton.isSelected());
            }
        }
    };

    /**
     * Selection field offering the twelve months of the year, used as the month list's cell
     * editor.
     */
    private static class MonthSelectionField extends SimpleTreeSelectionField {
        private final List<MonthOfYear> months = new ArrayList<>();

        MonthSelectionField() {
            super(new SelectionFieldValidator.EmptyValidator(), UIName.DE("Monat"), false);

            // i runs from 1 to 12, adding MonthOfYear.valueOf(1) through valueOf(12) in order.
            for (int i = 1; i < 13; i++) {
                months.add(MonthOfYear.valueOf(i));
            }

            initSelectionField(months);
            setPopupSizeController(new DefaultPopupSizeController());
        }
    }

    /**
     * List editor model for the chosen months; it is non-static so getList can read the outer
     * panel's sectionModel, which is the model passed in at construction.
     */
    private class MonthListEditorModel extends SimplePanelModelListEditorModel {

        MonthListEditorModel(PanelModel model, LNCellFormat cellFormat) {
            super(model, (Data) UIText.DE("Monat"), cellFormat, new LNTableCellType("Month"), "months",
                    new String[] { "trigger" });
        }

        @SuppressWarnings("rawtypes")
        @Override
        protected List getList() {
            final Object trigger = sectionModel.get("trigger");
            return trigger == JobExecutionTrigger.MONTHLY
                    ? (List) sectionModel.get("months")
                    : Collections.emptyList();
        }

        @Override
        public boolean isEmptyRowAddableAfter(int row) {
            // Once all 12 months are listed, no empty row may be added, because
            // MonthSelectionField offers no other month to choose.
            if (getList().size() == 12) return false;
            return super.isEmptyRowAddableAfter(row);
        }
    }
}
