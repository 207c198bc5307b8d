/*
 * Form panel for schedules that need only a start date and an optional end date, bound to the
 * section model's "startDate", "useEndDay" and "endDate" keys. The end-date field is shown only
 * while the end-date checkbox is selected.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

@SuppressWarnings("serial")
public class DefaultExecutionConfigPanel extends InnerFormPanel {

    private final PanelCheckBox endDateCheckBox =
            new PanelCheckBox((Data) UIText.DE("Enddatum"));
    private final PanelDayField startDateField = new PanelDayField();
    private final PanelDayField endDateField = new PanelDayField();

    private final DOMDPSectionModel sectionModel;
    private final FormLayout.ColumnWidthController columnWidthController;

    public DefaultExecutionConfigPanel(DOMDPSectionModel sectionModel, FormLayout.ColumnWidthController columnWidthController) {
        this.sectionModel = sectionModel;
        this.columnWidthController = columnWidthController;
        buildLayout();
    }

    private void buildLayout() {
        final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        // The caption column's width comes from the supplied controller, which is why the
        // controller is kept as a field until buildLayout runs.
        layout.setColumnWidthController(0, columnWidthController);

        startDateField.setModelAndKey(sectionModel, "startDate");
        layout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Startdatum:")));
        layout.add(1, 0, startDateField);

        endDateCheckBox.setModelAndKey(sectionModel, "useEndDay");
        endDateCheckBox.addItemListener(visibilityListener);
        endDateField.setModelAndKey(sectionModel, "endDate");
        // Starting visibility is copied here because the listener only reacts to later checkbox
        // changes.
        endDateField.setVisible(endDateCheckBox.isSelected());
        layout.add(0, 1, endDateCheckBox);
        layout.add(1, 1, endDateField);
    }

    @Override
    public void uiScaleContextChanged(UIScaleContext context) {
        super.uiScaleContextChanged(context);
        // Keeps the checkbox at least as tall as the end-date field after a rescale, so row 1
        // lines up.
        endDateCheckBox.setMinimumHeightLike(endDateField);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * buildLayout adds it to the checkbox.
     */
    private ItemListener visibilityListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            endDateField.setVisible(endDateCheckBox.isSelected());
        }
    };
}
