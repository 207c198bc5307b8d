/*
 * Provides a detail panel section for a dummy job element. In detail panel section mode it inserts
 * one configuration tab as the first tab. That tab binds a checkbox to the throwsException key and
 * a natural number field to the duration key of the section model. The checkbox spans both columns
 * of the first row, and the duration caption and field share the second row.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.text.Text;

/**
 * Dummy DPSection
 */
public class DummyJobElementDPSection extends AbstractJobElementDPSection {

    public DummyJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpss, DOMGUIController.Mode mode,
            DOMGUIController.Options... options) {
        super(uiContext, dpss, HelpID.create("TaskManagementDPSection.LNIntern"), mode, options);
        if (mode.isDPSection()) {
            insertTab(0, new DummyConfigurationTab());
        }
    }

    private class DummyConfigurationTab extends AbstractJobConfigurationTab {
        private final InnerFormPanel formPanel = new InnerFormPanel();

        private DummyConfigurationTab() {
            buildLayout();
            initConfigurationTab(formPanel);
        }

        private void buildLayout() {

            final FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);
            PanelNaturalFormattedNumberField durationField
                    = new PanelNaturalFormattedNumberField(getDPSectionModel(), "duration");
            // The checkbox text and the duration caption use plain Text values, not UIText like
            // the other sections.
            PanelCheckBox checkBox = new PanelCheckBox(Text.valueOf("Fehler werfen"));
            checkBox.setModelAndKey(getDPSectionModel(), "throwsException");
            formLayout.add(0, 0, 2, 1, checkBox);
            formLayout.add(0, 1, LNLabel.createCaption(Text.valueOf("Dauer in s")));
            formLayout.add(1, 1, durationField);
        }
    }
}
