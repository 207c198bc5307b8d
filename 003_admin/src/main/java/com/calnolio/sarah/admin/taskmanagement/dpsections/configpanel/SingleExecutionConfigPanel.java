/*
 * Form panel for a one-time run: a date and a time of day, bound to the section model's
 * "singleDate" and "singleTimeOfDay" keys, with the caption column sized by the supplied
 * controller.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.panelwidgets.PanelTimeOfDayField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class SingleExecutionConfigPanel extends InnerFormPanel {

    private final DOMDPSectionModel sectionModel;
    private final FormLayout.ColumnWidthController columnWidthController;

    public SingleExecutionConfigPanel(DOMDPSectionModel sectionModel, FormLayout.ColumnWidthController columnWidthController) {
        this.sectionModel = sectionModel;
        this.columnWidthController = columnWidthController;
        // buildLayout reads both fields, so they are assigned first.
        buildLayout();
    }

    private void buildLayout() {

        final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.setColumnWidthController(0, columnWidthController);
        layout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Datum:")));
        // The date field is bound through its constructor; the time field below is bound with
        // setModelAndKey after it is created.
        layout.add(1, 0, new PanelDayField(sectionModel, "singleDate"));

        final PanelTimeOfDayField singleTimeOfDayField = new PanelTimeOfDayField(false);
        singleTimeOfDayField.setModelAndKey(sectionModel, "singleTimeOfDay");

        layout.add(0, 1, LNLabel.createCaption((Data) UIText.DE("Uhrzeit:")));
        layout.add(1, 1, singleTimeOfDayField);
    }
}
