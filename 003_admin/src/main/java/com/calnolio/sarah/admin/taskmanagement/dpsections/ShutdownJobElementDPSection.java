/*
 * Detail-panel section for shutdown job elements, built on the shared job element section with its
 * own help ID.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;

public class ShutdownJobElementDPSection extends AbstractJobElementDPSection {

    private static class ShutdownJobConfigurationTab extends AbstractJobElementDPSection.AbstractJobConfigurationTab {

    }

    public ShutdownJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model,
            DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(uiContext, model, HelpID.create("TaskManagementDPSection.Shutdown"), mode, options);

        // The configuration tab is inserted, at index 0, only when the mode is a detail-panel
        // section; other modes get just what the superclass builds.
        if (mode.isDPSection()) {
            insertTab(0, new ShutdownJobConfigurationTab());
        }
    }

}
