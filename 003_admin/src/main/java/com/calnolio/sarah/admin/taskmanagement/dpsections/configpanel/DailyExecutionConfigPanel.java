/*
 * Form panel that edits a daily job schedule: a list of run times, a repeat interval in days, a
 * start date and an optional end date, each bound by key to the shared section model. The whole
 * form is built once from the constructor. The run-time list is shown only while the model's
 * trigger is DAILY, and the end-date field is shown or hidden to follow the end-date checkbox.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.TimeOfDayField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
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
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.TimeOfDay;

@SuppressWarnings("serial")
public class DailyExecutionConfigPanel extends InnerFormPanel {

    /**
     * Bounds of 1.0 and 365.0 keep the repeat interval between one day and a year; buildLayout
     * binds the field to the "repeatingDays" key.
     */
    private final PanelFormattedNumberField repeatDaysField =
            new PanelFormattedNumberField(FormattedNumberField.WIDTH_VERY_SMALL_NUMBER_FIELD,
                    1.0, 365.0);

    private final PanelCheckBox endDateCheckBox =
            new PanelCheckBox((Data) UIText.DE("Enddatum"));
    private final PanelDayField startDateField = new PanelDayField();
    private final PanelDayField endDateField = new PanelDayField();

    private final DOMDPSectionModel sectionModel;
    private final FormLayout.ColumnWidthController columnWidthController;

    public DailyExecutionConfigPanel(DOMDPSectionModel sectionModel, FormLayout.ColumnWidthController columnWidthController) {
        this.sectionModel = sectionModel;
        this.columnWidthController = columnWidthController;
        // buildLayout reads both fields, so they must be assigned before it runs.
        buildLayout();
    }

    private void buildLayout() {
        final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        // Column 0 holds the captions; its width comes from the supplied controller.
        layout.setColumnWidthController(0, columnWidthController);

        // The time editor and formatter are set on the result of cloneFormat, not on the factory
        // constant itself.
        final LNCellFormat cf = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        cf.setCellEditor(new TimeOfDayField(false));
        cf.setCellContentFormatter(new DefaultLNCellContentFormatter() {
            @Override
            public String toString(Object value) {
                // TimeOfDay values are shown as HH_MM text; anything else goes to the default
                // formatter unchanged.
                if (value instanceof TimeOfDay)
                    value = TimeFormats.HH_MM.format((TimeOfDay) value).encode();
                return super.toString(value);
            }
        });

        final SimplePanelModelListEditorModel execTimesModel =
                new SimplePanelModelListEditorModel(
                    sectionModel, (Data) UIText.DE("Uhrzeit"), cf, new LNTableCellType("Time"),
                    "times", new String[] {"trigger"}) {

            @Override
            public boolean isMasterColumnValueInsertable(Object value) {
                // TimeOfDay.NIL is refused as a new row value; any other value is left to the base
                // rule.
                if (value == TimeOfDay.NIL) return false;
                return super.isMasterColumnValueInsertable(value);
            }

            @SuppressWarnings("rawtypes")
            @Override
            protected List getList() {
                // Rows come from "times" only while the trigger is DAILY. For any other trigger
                // the editor sees an empty list, so times kept for another schedule type are not
                // shown here.
                final Object trigger = sectionModel.get("trigger");
                return trigger == JobExecutionTrigger.DAILY
                        ? (List) sectionModel.get("times")
                        : Collections.emptyList();
            }
        };
        final ListEditor execTimesEditor = new ListEditor(execTimesModel);
        execTimesEditor.setMoveAvailable(false);
        layout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Uhrzeit:")), FormAlignment.NORTHWEST);
        layout.add(1, 0, 3, 1, execTimesEditor);
        // The time list is the row that takes extra height, and the one allowed to shrink when
        // space runs short.
        layout.addRowToFillIfSpaceAvailable(execTimesEditor);
        layout.setRowToCrunchIfNecessary(execTimesEditor, 50);

        repeatDaysField.setModelAndKey(sectionModel, "repeatingDays");
        layout.add(0, 1, LNLabel.createCaption((Data) UIText.DE("Wiederholung:")));
        layout.add(1, 1, LNLabel.createCaption((Data) UIText.DE("alle")));
        layout.add(2, 1, repeatDaysField);
        layout.add(3, 1, LNLabel.createCaption((Data) UIText.DE("Tage")));

        startDateField.setModelAndKey(sectionModel, "startDate");
        layout.add(0, 2, LNLabel.createCaption((Data) UIText.DE("Startdatum:")));
        layout.add(1, 2, 3, 1, startDateField);

        endDateCheckBox.setModelAndKey(sectionModel, "useEndDay");
        endDateCheckBox.addItemListener(visibilityListener);
        endDateField.setModelAndKey(sectionModel, "endDate");
        // The listener only reacts to later changes, so the starting visibility is copied from the
        // checkbox here.
        endDateField.setVisible(endDateCheckBox.isSelected());
        layout.add(0, 3, endDateCheckBox);
        layout.add(1, 3, 3, 1, endDateField);
   }

    @Override
    public void uiScaleContextChanged(UIScaleContext context) {
        super.uiScaleContextChanged(context);
        // After a rescale the checkbox is given at least the end-date field's height, so both
        // cells of row 3 stay level.
        endDateCheckBox.setMinimumHeightLike(endDateField);
    }

    /**
     * Although declared below the constructor, this field initializer runs before the constructor
     * body, so the listener is non-null when buildLayout registers it.
     */
    private ItemListener visibilityListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            endDateField.setVisible(endDateCheckBox.isSelected());
        }
    };
}
