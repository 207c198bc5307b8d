/*
 * Adds a detail panel section for backup jobs with a fixed help ID. In detail-panel mode it
 * inserts a first tab whose form holds a BackupConfigPanel bound to the section model and UI
 * context, so the backup settings are edited straight in that model.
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
 * Special detail panel section for backup jobs.
 */
public class BackupJobElementDPSection extends AbstractJobElementDPSection {

    /**
     * Constructor delegating to the superclass
     *
     * @param uiContext      UI context
     * @param model          Section model
     * @param mode           Mode
     * @param customDPConfig Optional detail panel configuration
     */
    public BackupJobElementDPSection(DOMUIContext uiContext,
                                     DOMDPSectionModel model,
                                     DOMGUIController.Mode mode,
                                     DOMGUIController.Options... customDPConfig) {
        super(uiContext, model, HelpID.create("TaskManagementDPSection.Backup"), mode, customDPConfig);
        // Other modes keep only the tabs from the superclass.
        if (mode.isDPSection()) {
            insertTab(0, new BackupConfigurationTab());
        }
    }

    private class BackupConfigurationTab extends AbstractJobConfigurationTab {

        /**
         * Job configuration panel
         */
        private final InnerFormPanel configPanel = new InnerFormPanel();

        private BackupConfigurationTab() {
            // The panel is filled before initConfigurationTab receives it.
            buildLayout();
            initConfigurationTab(configPanel);
        }

        private void buildLayout() {
            final FormLayout layout = FormLayout.createEmbeddedDefault(configPanel);
            // The single cell fills in both directions, and column 0 and row 0 take all the spare
            // space, so the backup panel uses the whole tab.
            layout.add(0, 0, new BackupConfigPanel(BackupJobElementDPSection.this.getDPSectionModel(), BackupJobElementDPSection.this.getUiContext()), FormAlignment.BOTH_FILL);

            layout.addColumnToFillIfSpaceAvailable(0);
            layout.addRowToFillIfSpaceAvailable(0);

        }
    }

}
