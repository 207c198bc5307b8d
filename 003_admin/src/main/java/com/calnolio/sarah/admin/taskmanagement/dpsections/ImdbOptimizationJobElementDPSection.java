/*
 * Builds the detail panel section for the IMDB optimization job element. In detail panel section
 * mode it inserts a configuration tab as the first tab. That tab embeds an
 * ImdbOptimizationConfigPanel, bound to the section model and UI context. The panel fills both
 * directions, and its single row and column take any spare space.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

/**
 * Editor for the IMDB optimization job element.
 */
public class ImdbOptimizationJobElementDPSection extends AbstractJobElementDPSection {

    public ImdbOptimizationJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpss,
            DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(uiContext, dpss, HelpID.create("TaskManagementDPSection.ImdbOptimization"), mode, options);
        // Only detail panel section mode gets the configuration tab.
        if (mode.isDPSection()) {
            insertTab(0, new ImdbOptimizationConfigurationTab());
        }
    }

    /** The tab to configure the job element. */
    private class ImdbOptimizationConfigurationTab extends AbstractJobConfigurationTab {
        private final InnerFormPanel formPanel = new InnerFormPanel();

        private ImdbOptimizationConfigurationTab() {
            buildLayout();
            initConfigurationTab(formPanel);
        }

        private void buildLayout() {
            final FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);
            // The config panel is the only cell, in row 0 and column 0, filling both directions.
            formLayout.add(0, 0,
                    new ImdbOptimizationConfigPanel(getDPSectionModel(), getUiContext()), FormAlignment.BOTH_FILL);
            formLayout.addColumnToFillIfSpaceAvailable(0);
            formLayout.addRowToFillIfSpaceAvailable(0);
        }
    }
}
