/*
 * Builds the detail panel section for an execution group element without adding tabs of its own.
 * In detail panel section mode it adds a label to the general panel that explains the group type.
 * The EXCLUSIVE type gets the text for the exclusive group. Any other type, null included, gets
 * the text for parallel groups.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

/**
 * Editor for the execution group element.
 */
public class JobExecutionGroupElementDPSection extends DefaultDOMDPSection {

    public JobExecutionGroupElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpss,
            DOMGUIController.Mode mode, JobExecutionGroupType groupType, DOMGUIController.Options... options) {
        super(uiContext, dpss, HelpID.create("TaskManagementDPSection.GroupElement"), mode, options);
        if (mode.isDPSection()) {
            addTypeDescription(groupType);
        }
    }

    @Override
    protected boolean enableScrollbarsInGeneralPanel() {
        // Returning false turns off scrollbars for this section's general panel.
        return false;
    }

    /** Adds a label with a description of the group type represented by the job's dialog. **/
    private void addTypeDescription(JobExecutionGroupType groupType) {
        final MultiLineLabel label = new MultiLineLabel();
        // Only EXCLUSIVE takes this branch; every other group type, and null, falls through to the
        // parallel text.
        if (groupType == JobExecutionGroupType.EXCLUSIVE) {
            label.setText(
                    UIText.DE("Wird die exklusive Ausführungsgruppe ausgeführt, können keine anderen Ausführungsgruppen parallel ausgeführt werden. In der exklusiven Ausführungsgruppe können Jobs wie 'Server neu starten' ausgeführt werden, die keinen parallelen Zugriff auf die Datenbank erlauben."));
        } else {
            label.setText(
                    UIText.DE("Parallele Ausführungsgruppen können gleichzeitig ausgeführt werden. In parallelen Ausführungsgruppen können keine Jobs wie 'Server neu starten' ausgeführt werden, die keinen parallelen Zugriff auf die Datenbank erlauben."));
        }
        // The label fills its row horizontally.
        addGeneralPanelRow(label, FormAlignment.HORIZONTAL_FILL);
    }
}
